/*
 * Shows the SMS and MMS messages of one conversation as a single list sorted by date. CursorsInit
 * walks both cursors and fills the parallel lists isSMS and index, which map each list position to
 * a cursor and to a row in it. getView moves the chosen cursor to that row and binds it with
 * newView plus bindViewSMS or bindViewMMS. Content and data set observers on both cursors rebuild
 * this mapping whenever the cursors change or are requeried. SMS rows carry a dialog menu for
 * actions such as lock, copy and delete. MMS rows show their subject and first-slide text, or a
 * download button when only a notification is stored.
 */
package uplay.MMSSMS;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.mms.layout.LayoutManager;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.ui.PresenterFactory;
import com.android.mms.util.DownloadManager;
import com.google.android.mms.MessageUtils;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduPersister;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.R;
import uplay.SMSCenter.SMSChat;
import uplay.SMSCenter.TemplateAdapter;
import uplay.SMSCenter.util.SmileyParser;
import uplay.common.Dialogs;

public class MMSSMSAdapter  extends BaseAdapter {
    /**
     * Both cursors are moved by getView on every bind, so their current position is that of the
     * last row drawn and must not be relied on elsewhere.
     */
    protected Cursor mSMSCursor;
    protected Cursor mMMSCursor;
    protected Context mContext;
    protected int mRowIDColumn;
  	/**
  	 * When false, CursorsInit produces no rows. It is set from SMS cursor presence in init, by the
  	 * data set observer, and by the SMS requery result in onContentChanged.
  	 */
  	protected boolean mDataValid;  	
  	protected boolean mAutoRequery;
  	protected LayoutInflater mInflater;
  	/**
  	 * Total number of list rows, equal to the sum of both cursor counts when the data is valid and
  	 * both cursors exist.
  	 */
  	protected int mCount;
  	protected ChangeObserver mChangeObserver;
    protected DataSetObserver mDataSetObserver = new MyDataSetObserver();
    /**
     * Parallel to index: entry i tells which cursor list row i comes from, and index holds that
     * row's position inside its cursor.
     */
    protected ArrayList<Boolean> isSMS = new ArrayList<Boolean>();
    protected ArrayList<Integer> index = new ArrayList<Integer>();
    /**
     * Day-precision pattern, also used to test whether two dates fall on the same calendar day by
     * comparing their formatted strings.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
    private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
  	 /**
  	  * These MMS fields are overwritten on each MMS bind, so they hold the values of the most
  	  * recently bound MMS row, not of any particular one.
  	  */
  	 Uri mMessageUri;
     int mMessageType;
     SlideshowModel mSlideshow;
     int mAttachmentType;
     int mErrorType;
     int mMessageSize;
     String mSubject;
     int mThreadType;
     Preferences pref;
     /**
      * Stored with ": " already appended, ready to be used as a bold prefix in SMS rows.
      */
     private String contactName;
     /**
      * Number used as the destination when a failed SMS is sent again and shown in the details
      * dialog.
      */
     private String address;
    
    /**
     * View holder kept as the tag of an SMS row. getView uses the tag's class to tell an SMS view
     * from an MMS view when recycling.
     */
    static final class SMSListItemCache {
    	public TextView BodyView;
    	public TextView DateView;
    	public ImageView failed_pic;
    	public ImageView succsess_pic;
    	public ImageView locked_pic;
    	public ProgressBar pb;
    }
    
  	/**
  	 * View holder for MMS rows. Its mmsMessageItem is replaced on every bind.
  	 */
  	static final class MMSListItemCache {
    	public TextView BodyView;
    	public TextView DateView;
    	public TextView AddressView;
    	public ImageView failed_pic;
    	public ImageView succsess_pic;
    	public ImageView locked_pic;
        public TextView MessageText;
        public MMSMessageItem mmsMessageItem;
        public ProgressBar pb;
        private TextView mDownloadingLabel;
        private Button mDownloadButton;
    }

    /**
     * Registered on both cursors, so a requery of either one rebuilds the whole merged list.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
       public void onChanged() {
           mDataValid = true;
           CursorsInit();
           
           notifyDataSetChanged();
           
           // After the rebuild, a message with what 0 is posted to the handler given to the
           // constructor.
           Message msg1 = Message.obtain();				
		   msg1.what = 0;
		   mHandler.sendMessage(msg1);

       }

       @Override
       public void onInvalidated() {
           mDataValid = false;
            notifyDataSetInvalidated();
            // The mapping is rebuilt after the invalidation is signalled, and because mDataValid
            // is false it comes out empty, which makes getCount return 0.
            CursorsInit();
       }
    }

    private Handler mHandler;
    /**
     * One span instance shared by all rows. Each bind attaches it to a freshly built
     * SpannableStringBuilder.
     */
    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    
    public MMSSMSAdapter(Context context, Cursor cursor1, Cursor cursor2, Handler handler, String name, String Address) 
    {
    	mHandler = handler;
    	pref = new Preferences(context);
    	contactName = name + ": ";
    	address = Address;
        // Auto-requery is always enabled from this constructor.
        init(context, cursor1, cursor2, true);
    }

    /**
     * Observers are registered only on non-null cursors. Validity follows the SMS cursor alone, so
     * with a null SMS cursor CursorsInit yields no rows until an observer sets mDataValid.
     */
    protected void init(Context context, Cursor SMScursor, Cursor MMScursor, boolean autoRequery) 
    {
        boolean cursorPresent = SMScursor != null;
        mAutoRequery = autoRequery;
        mSMSCursor = SMScursor;
        mMMSCursor = MMScursor;
        mDataValid = cursorPresent;
        mContext = context;
        mChangeObserver = new ChangeObserver();
        if (SMScursor != null) 
        {
            SMScursor.registerContentObserver(mChangeObserver);
            SMScursor.registerDataSetObserver(mDataSetObserver);
        }
        if (MMScursor != null) 
        {
        	MMScursor.registerContentObserver(mChangeObserver);
        	MMScursor.registerDataSetObserver(mDataSetObserver);
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	CursorsInit();
        DownloadManager.init(context);
    }
    
    /**
     * Requires mMessageUri to be set to the target message before the call; the download button's
     * handler does this first.
     */
    private void startService() 
    {

		Intent it = new Intent(mContext, TransactionService.class);
		it.putExtra("uri", mMessageUri.toString());
		it.putExtra("type", 1);
		mContext.startService(it);
	}
    
    // Merges the SMS and MMS cursors into one list ordered by date
    private void CursorsInit()
    {
    	// A pending date of Long.MAX_VALUE means the cursor has no row left to offer. The move
    	// flags mean that the row at the current position still has to be read.
    	boolean moveSMS = true;
    	int positionSMS = 0;
    	long dateSMS = Long.MAX_VALUE;
    	
    	boolean moveMMS = true;
    	int positionMMS = 0;
    	long dateMMS = Long.MAX_VALUE;
    
    	// Cleared first because the lists are appended to below and this method runs again after
    	// every cursor change.
    	isSMS.clear();
    	index.clear();
    	
    	if(mSMSCursor != null)
    	{
    		Log.i("MMSSMSADAPTER", "getView SMScount = "+Integer.toString(mSMSCursor.getCount()));       			
    	}
    	if(mMMSCursor != null)
    	{
    		Log.i("MMSSMSADAPTER", "getView MMScount = "+Integer.toString(mMMSCursor.getCount()));
    	}
    	
    	if(mDataValid && mSMSCursor != null && mMMSCursor != null)
    	{
    		mCount = mSMSCursor.getCount() + mMMSCursor.getCount();
    	}
    	else
    		if(mDataValid && mSMSCursor != null)
    		{
    			mCount =  mSMSCursor.getCount();
    		}
    		else
    			if(mDataValid && mMMSCursor != null)
    			{
    				mCount = mMMSCursor.getCount(); 
    			}
    			else
    			{
    				mCount = 0; 
    			}
    	
	    // Each pass appends exactly one row. Example: SMS dates 100 and 300 ms, one MMS stored as
	    // 0.2 s (200 ms). Pass 0 takes SMS 0 because 100 <= 200. Pass 1 reads SMS 1 (300) and
	    // takes MMS 0, after which the MMS date becomes MAX_VALUE. Pass 2 takes SMS 1. Result: SMS
	    // 0, MMS 0, SMS 1.
	    for(int i=0; i < mCount; i++)    		
		{
	    	// A cursor is read only after its previous row has been emitted, so each row's date is
	    	// loaded once.
	    	if(moveSMS && mSMSCursor.getCount() > 0)
			{
				if(mSMSCursor.moveToPosition(positionSMS))
				{
					moveSMS = false;
					dateSMS = mSMSCursor.getLong(mSMSCursor.getColumnIndex("date"));
				}
				else
				{
					throw new IllegalStateException("couldn't move cursor to position " + positionSMS);				
				}
			}
	    	
	        if(moveMMS && mMMSCursor.getCount() > 0)
			{
			    if (mMMSCursor.moveToPosition(positionMMS))
			    {
			    	moveMMS = false;
			    	// MMS dates are stored in seconds
			    	dateMMS = mMMSCursor.getLong(mMMSCursor.getColumnIndex("date"))*1000; 
			    }
			    else
			    {
			    	throw new IllegalStateException("couldn't move cursor to position " + positionMMS);
			    }
			}
		
			// Ties go to the SMS row. Once one side is exhausted, its MAX_VALUE date makes every
			// remaining row come from the other cursor.
			if(dateSMS <= dateMMS)
			{						
				isSMS.add(true);
				index.add(positionSMS);
				
				// On the last row the position is not advanced. Setting the date to MAX_VALUE
				// marks the cursor as used up instead.
				if(positionSMS + 1 >= mSMSCursor.getCount())
				{
					dateSMS = Long.MAX_VALUE;
				}
				else
				{
					moveSMS=true;
					positionSMS=positionSMS+1;
				}
			}
			else
			{
				isSMS.add(false);	
				index.add(positionMMS);
				
				if(positionMMS + 1 >= mMMSCursor.getCount())
				{
					dateMMS = Long.MAX_VALUE;
				}
				else
				{
					moveMMS=true;
					positionMMS=positionMMS+1;
				}
			}
		}
    }
    
	public int getCount() { return mCount;}     
	/**
	 * Rows expose no item object and no distinct id; views are built straight from the cursors.
	 */
	public Object getItem(int position)  { return null; }
	public long getItemId(int position)   { return 0; } 
 	
 	public View getView(int position, View convertView, ViewGroup parent)
 	{
 		View v;
 		Cursor cur;
 		
 		// The cursor is positioned before binding because the bind methods read the current row.
 		if(isSMS.get(position))
 		{
 			mSMSCursor.moveToPosition(index.get(position));
			cur = mSMSCursor;
 		}
 		else
 		{
 			mMMSCursor.moveToPosition(index.get(position));
 			cur = mMMSCursor;
 		}
		
 		
 		// A recycled view is reused only when its cache is of the row's type.
 		if (convertView == null || convertView.getTag() instanceof SMSListItemCache != isSMS.get(position)) 
 		{
 			// Creating a new view when the cached type differs keeps an MMS holder from being cast
 			// as an SMS one, which would make the bind return early.
 			v = newView(mContext, cur, parent, isSMS.get(position));
	    } 
 		else
	    {
	    	v = convertView;
	    }
	    
 		if(isSMS.get(position)) 
		{
			bindViewSMS(v, mContext, cur);
		}
		else 
		{
			bindViewMMS(v, mContext, cur);
		}
	    	
 		return v;
	}
	
 	/**
 	 * SMS and MMS rows use different layouts and holders. Text size comes from preferences, where
 	 * a stored 0 means unset and falls back to 14.
 	 */
 	public View newView(Context context, Cursor cursor, ViewGroup parent, boolean isSMS) 
    {
    	View view;
   	
        if(isSMS) 
        {
        	view = mInflater.inflate(R.layout.chatrow, null);
        	
        	SMSListItemCache cache = new SMSListItemCache(); 	        	
        	cache.BodyView = (TextView) view.findViewById(R.id.textView1);      	
        	float size = pref.getFloat(R.string.pref_message_size_chat);
        	
            if(size == 0)
            {
            	size = 14;
            }
            
            // With the black UI, both the colour and the default are forced to white, so the check
            // below is skipped and the body stays white whatever colour is stored.
            int color = pref.getColor("pref_message_color_A");
  	        int def = context.getResources().getColor(R.color.ContactText);
  
        
            if(pref.getBoolean("pref_ui_black"))
            {
          	  color = android.graphics.Color.WHITE;
          	  def = android.graphics.Color.WHITE;
          	  cache.BodyView.setTextColor(android.graphics.Color.WHITE);
            }

            // A stored colour is applied only when it differs from the default, otherwise the
            // layout's own text colour stays.
            if(color != def)
            {
                cache.BodyView.setTextColor(color);
            }

            cache.BodyView.setTextSize(size);
      
        	cache.DateView = (TextView) view.findViewById(R.id.textView2);
        	cache.failed_pic = (ImageView) view.findViewById(R.id.imageView1);
        	cache.locked_pic = (ImageView) view.findViewById(R.id.locked); 
        	cache.succsess_pic = (ImageView) view.findViewById(R.id.status_succsess); 
        	
            view.setTag(cache);
        }
        else 
        {
        	view = mInflater.inflate(R.layout.chatrow_new, null);
        	
        	MMSListItemCache cache = new MMSListItemCache();
        	cache.mDownloadButton = (Button) view.findViewById(R.id.download_button);
        	cache.BodyView = (TextView) view.findViewById(R.id.textView1);
     
        	cache.DateView = (TextView) view.findViewById(R.id.textView2);
        	cache.AddressView = (TextView) view.findViewById(R.id.textView3);
        	cache.failed_pic = (ImageView) view.findViewById(R.id.imageView1);
        	cache.locked_pic = (ImageView) view.findViewById(R.id.locked); 
        	cache.succsess_pic = (ImageView) view.findViewById(R.id.status_succsess); 
        	cache.MessageText = (TextView) view.findViewById(R.id.textView4);
        	
        	float size = pref.getFloat(R.string.pref_message_size_chat);
        	
            if(size == 0)
            {
            	size = 14;
            }
            
            cache.MessageText.setTextSize(size);
            
            view.setTag(cache);
        }
        
        return view;
    }
 	
    /**
     * Every column is read into final locals up front because the listeners run later, when the
     * shared cursor may already point at another row.
     */
    private void bindViewSMS(final View view, Context context, Cursor cursor) 
    {        
    	SMSListItemCache cache; 
    	
        try 
        {
        	// If the tag is not an SMS holder, the view is left unbound.
        	cache = (SMSListItemCache) view.getTag();
        } 
        catch (Exception e1) 
        {
            return;
        }
        
     	String status = cursor.getString(cursor.getColumnIndex("status"));
    	final int locked = cursor.getInt(cursor.getColumnIndexOrThrow("locked"));
    	final int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
    	final Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
    	final String thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));
    	final String _id = cursor.getString(cursor.getColumnIndex("_id"));
    	
    	// Today's messages show the time, yesterday's show the fixed label, and older ones show
    	// the date. Each has a leading space.
    	Date current = new Date();
    	Calendar yesterday = Calendar.getInstance();
    	yesterday.add(Calendar.DATE, -1);
   		String Day;
   		
   		// Calendar days are compared. Today shows the time, the day before shows the yesterday
   		// label, and anything else shows dd.MM.yy.
   		if(format.format(current).equals(format.format(date)))
   		{
   			Day = " " + formatTime.format(date);
   		}
   		else if(format.format(yesterday.getTime()).equals(format.format(date)))
   		{
   			Day = " Вчера";
   		}
   		else Day = " " + format.format(date);
		
    	cache.DateView.setText(Day);

    	String Body;

		String body = cursor.getString(cursor.getColumnIndex("body"));
		if(body != null)
		{
			Body = new String(body);
		}
		else Body = "";
		   
		// Status values -2 and 0 show the success icon.
		if(status.equals("-2") | status.equals("0"))
        {
			cache.succsess_pic.setVisibility(View.VISIBLE);
		}
		else 
		{
			cache.succsess_pic.setVisibility(View.INVISIBLE);
		}
		
		if(locked == 0)
        {
			cache.locked_pic.setVisibility(View.INVISIBLE);
		}
		else 
		{
			cache.locked_pic.setVisibility(View.VISIBLE);
		}
		
		// Either type 5 or status -3 shows the failure icon.
		if(type == 5 | status.equals("-3"))
        {
			cache.failed_pic.setVisibility(View.VISIBLE);
		}
		else 
		{
			cache.failed_pic.setVisibility(View.INVISIBLE);
		}
		  
		String contact_name;
		// Type 1 rows are prefixed with the contact name; all other types get the fixed self
		// label.
		if(type != 1) 
      	{
			contact_name = "Я: ";
      	}
		else contact_name = contactName;
		
		
		float size = pref.getFloat(R.string.pref_message_size_chat);
    	
	    if(size == 0)
	    {
	    	size = 14;
	    }
	    
	    // INCLUSIVE_EXCLUSIVE does not grow when text is added at the end, so the body appended
	    // below stays out of the bold prefix.
	    SpannableStringBuilder s = new SpannableStringBuilder(contact_name);
	    
	    s.setSpan(STYLE_BOLD, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    if(pref.getBoolean("pref_ui_black"))
	    {
	    	s.setSpan(new ForegroundColorSpan(android.graphics.Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    else s.setSpan(new ForegroundColorSpan(android.graphics.Color.BLACK), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     
	    // Smiley spans are added only for a non-empty body; an empty body leaves just the prefix.
	    if (body != null && !(body.length()==0))
	    {
	    	SmileyParser parser = SmileyParser.getInstance();
	    	s.append(parser.addSmileySpans(body)); 	
	    }
	    
	    // Size is applied again on each bind so that a preference change also reaches recycled
	    // views.
	    cache.BodyView.setTextSize(size);
	    cache.BodyView.setText(s);

	      // Returning false lets the click and long-click listeners still fire after the row is
	      // marked selected on touch down.
	      cache.BodyView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {

	        	  Log.i("Bady", "Body Click!!!!"); 
	        	  v.getParent().requestDisallowInterceptTouchEvent(false);
	        	  if(event.getAction() == MotionEvent.ACTION_DOWN)
	        	  {
	        			view.setSelected(true);
	        	  }
	             return false;
	        }
	    });
	      
	      final String bodyText = Body;
	      // Only type 5 reacts to a plain click. After confirmation, the failed row is deleted
	      // first and then the text is sent again through SMSChat.smsService.
	      cache.BodyView.setOnClickListener(new View.OnClickListener() 
	      {
				@Override
				public void onClick(View v) 
				{
					if(type == 5)
					{
						Dialogs.YesNoDialog(mContext, "Отправка", "Отправить сообщение заново?", new DialogInterface.OnClickListener() 
						{
	        				   public void onClick(DialogInterface dialog, int which) 
	        				   {
	        					   mContext.getContentResolver().delete(
	        							   Uri.parse("content://sms/conversations/" + thread_id), 
	        							   "_id=" + _id, 
	        							   null);
	        					   
	        					 try {
									SMSChat.smsService.Send(bodyText , address, SMSChat.send_mode, false);
								} catch (RemoteException e) 
								{	
									e.printStackTrace();
								}
	        				   }
	        			   }, -1);
					}	
				}
			});
	      
	      // One menu listener is shared by the body view and the whole row.
	      View.OnLongClickListener lClickListener = new View.OnLongClickListener() 
	      {
					@Override
					public boolean onLongClick(View v) 
					{		
						String []items; 
						
						if(type == 5)
						{
							 items = new String [] {"Отправить заново", "Блокировка", "Копировать текст", "В шаблоны", "Переслать", "Удалить", "Посмотреть детали"};
						}
						else
						{
							items = new String [] {"Блокировка", "Копировать текст", "В шаблоны", "Переслать", "Удалить", "Посмотреть детали"};
						}
						
						AlertDialog.Builder contextBuilder = new AlertDialog.Builder(mContext);
		       		    contextBuilder.setTitle("Опции сообщения");
		       		       
		       		    contextBuilder.setItems(items, new DialogInterface.OnClickListener() 
		       		    {	
		       		    	public void onClick(DialogInterface dialog, int which) 
		       		    	{	       		    		
		       		    		// Failed messages (type 5) have one extra menu item at the start,
		       		    		// so after the decrement both menus share case numbers. For
		       		    		// example, type 5 with which = 1 gives item 0, the lock toggle,
		       		    		// and which = 0 gives -1, resend.
		       		    		int item = which;
		       		    		      		
		       		    		// failed messages have an extra "send again" item at the top
		       		    		if(type == 5)
		       		    		{
		       		    			// Example: for type 5, which = 1 becomes 0 and toggles the
		       		    			// lock, while which = 0 becomes -1 and resends.
		       		    			item --;
		       		    		}
		       		    		
		       		    		switch (item) 
		       		    		{
		       		    			// Same delete-then-send sequence as the click handlers; a
		       		    			// RemoteException is only printed.
		       		    			case -1:
		       		    			{
		       		    				mContext.getContentResolver().delete(
		           								   Uri.parse("content://sms/conversations/" + thread_id), 
		           								   "_id=" + _id, 
		           								   null);
		          					   
		          					 try 
		          					 {
		       							SMSChat.smsService.Send(bodyText , address, SMSChat.send_mode, false);
		       					  	 } 
		          					  catch (RemoteException e) 
		       					     {	
		       							e.printStackTrace();
		       					  	 }
		          					 
		       		    				break;
		       		    			}
		       		    		
		           		    		case 0:
		           		    		{
						        		// Writes the opposite of the lock value read at bind time,
						        		// through the conversation URI filtered by this row's _id.
						        		ContentValues values = new ContentValues();
						    			if(locked==0)
						        		{
						    				values.put("locked", 1);
						        		}
						        		else
						        		{
						        			values.put("locked", 0);
						        		}
							        		
								        mContext.getContentResolver().update(
								         				Uri.parse("content://sms/conversations/"+thread_id), 
								         				values, "_id="+_id, null);

		           		    			break;
		           		    		}
		       		    		
		           		    		case 1:
		           		    		{
		           		    			ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
						       			clipboard.setText(bodyText);
						       			break;
		           		    		}
		       		    		
		           		    		case 2:
		           		    		{	      		    			
		           		    			// A new TemplateAdapter is created just to store the body
		           		    			// as a template.
		           		    			TemplateAdapter templateAdapter = new TemplateAdapter(mContext);
		           		    			templateAdapter.AddData(bodyText, -1);
		           		    			break;		  		
		           		    		}
		       		    		
		           		    		case 3: 
		           		    		{
		           		    			// Opens SMSChat with an empty smsto target and the body in
		           		    			// the MESSAGE extra.
		           		    			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		           		    			intent.setClass(mContext, SMSChat.class);
		           		    			intent.putExtra("MESSAGE", bodyText);
		           		    			mContext.startActivity(intent);
		           		    			break;
		           		    		}
		       

		           		    		case 4:
		           		    		{
		           		    			Dialogs.YesNoDialog(mContext, "Удаление", "Вы действительно хотите удалить это сообщение?", new DialogInterface.OnClickListener() 
			    		    			{
			    		    				public void onClick(DialogInterface dialog, int which) 
				    						{	    					
			    		    					// For a locked row, the outer handler only opens a
			    		    					// second confirmation, and its own Requery below
			    		    					// runs before that deletion; the inner handler
			    		    					// requeries again once it deletes.
			    		    					if(locked != 0)
			    		    					{
			    		    						Dialogs.YesNoDialog(mContext, "Удаление", "Удалить заблокированное сообщение?", new DialogInterface.OnClickListener() 
			    		    						{
			    		    							public void onClick(DialogInterface dialog, int which) 
							    						{	  
			    		    								mContext.getContentResolver().delete(
						    					 			  		Uri.parse("content://mms-sms/conversations/"+thread_id),
										               			        "_id="+String.valueOf(_id), 
										               			        null);
								                        
						    					 		   		Requery();
							    						}
			    		    						}, -1);
			    		    					}
			    		    					else
			    		    					{
							    		    		// Unlike the lock and resend actions, deletion goes
							    		    		// through the combined mms-sms conversation URI.
							    		    		mContext.getContentResolver().delete(
						    					 			Uri.parse("content://mms-sms/conversations/"+thread_id),
						               			        "_id="+String.valueOf(_id), 
						               			        null);
			    		    					}		    					 		    		
			    		    					Requery();			    					 		    		
						    				}}, android.R.drawable.ic_dialog_alert);
		           		    			
		           		    			break;
		           		    		}
		       		    		
		           		    		case 5:
		           		    		{
		           		    			String details = new String();
		           		    			// The date is the one captured at bind time, formatted
		           		    			// with the default locale.
		           		    			details = "Тип: SMS-сообщение" + "\nАдрес: " + address
		           		    			+ "\nДата: " + date.toLocaleString();
		           		    			
		           		    			Dialogs.YesDialog(mContext, "Детали сообщения", details, null, -1);
		           		    			
		           		    			break;
		           		    		}	       		    			
		       		    		}
		       		    	}});
		       		    contextBuilder.show();	       		  
					
					return true;
				}
			};   
	      
	        
	        cache.BodyView.setOnLongClickListener(lClickListener);
	        
	        // A click on the row outside the body gives the same resend prompt as a click on the
	        // body.
	        view.setOnClickListener(new View.OnClickListener() 
		      {
					@Override
					public void onClick(View v) 
					{
						if(type == 5)
						{
							Dialogs.YesNoDialog(mContext, "Отправка", "Отправить сообщение заново?", new DialogInterface.OnClickListener() 
							{
		        				   public void onClick(DialogInterface dialog, int which) 
		        				   {
		        					   mContext.getContentResolver().delete(
		        							   Uri.parse("content://sms/conversations/" + thread_id), 
		        							   "_id=" + _id, 
		        							   null);
		        					   
		        					 try {
										SMSChat.smsService.Send(bodyText , address, SMSChat.send_mode, false);
									} catch (RemoteException e) 
									{	
										e.printStackTrace();
									}
		        				   }
		        			   }, -1);
						}	
					}
				});
	        
	        view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) 
	            {

	            	  if(event.getAction() == MotionEvent.ACTION_DOWN)
	            	  {
	            		  // On touch down the row background becomes the system list selector.
	            		  v.setBackgroundResource(android.R.drawable.list_selector_background);
	            	  }
	                 return false;
	            }
	        });
	        
	        view.setOnLongClickListener(lClickListener);
	}
 
 @SuppressWarnings("deprecation")
 private void bindViewMMS(View view, Context context, Cursor cursor) 
 {        
    	final MMSListItemCache cache; 
    	
        try {
        	cache = (MMSListItemCache) view.getTag();
        } catch (Exception e1) 
        {
            return;
        }
        
        // A new item is created on each bind and attached to the recycled view, replacing whatever
        // the holder kept before.
        cache.mmsMessageItem = new MMSMessageItem(mContext);
        cache.mmsMessageItem.init(view);
 
           
        final int type; 
       
        // msg_box decides the sender label, the progress bar and the failure icon.
        type = cursor.getInt(cursor.getColumnIndexOrThrow("msg_box"));
        
       Log.i("MMSSMSAdapter", Integer.toString(type));
        
        // The trim drops the trailing space of the stored prefix, for example "Name: " becomes
        // "Name:".
        if(type == 1) cache.AddressView.setText(contactName.trim());
        else cache.AddressView.setText("Я:");
        
        if(type == 4)
       	{
      		cache.pb.setVisibility(View.VISIBLE); 
       	}
        else cache.pb.setVisibility(View.INVISIBLE);
        
        	
        // MMS rows never show the success icon.
        cache.succsess_pic.setVisibility(View.INVISIBLE);

        if(type == 5)
      	{
      		cache.failed_pic.setVisibility(View.VISIBLE);
      	}
        else cache.failed_pic.setVisibility(View.INVISIBLE);
     	  
     	int locked = cursor.getInt(cursor.getColumnIndexOrThrow("locked"));
     	
     	if(locked == 0)
     	{
     		cache.locked_pic.setVisibility(View.INVISIBLE);
     	}
     	else 
     	{
     		cache.locked_pic.setVisibility(View.VISIBLE);
     	}
     	
     	// MMS dates are in seconds, so they are scaled to milliseconds before formatting, as in
     	// CursorsInit.
     	Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))*1000);
    	
    	Date current = new Date();
    	Calendar yesterday = Calendar.getInstance();
    	yesterday.add(Calendar.DATE, -1);
   		String Day;
   		
   		if(format.format(current).equals(format.format(date)))
   		{
   			// Unlike SMS rows, MMS dates get no leading space.
   			Day = formatTime.format(date);
   		}
   		else if(format.format(yesterday.getTime()).equals(format.format(date)))
   		{
   			Day = "Вчера";
   		}
   		else Day = format.format(date);
			   		
   		cache.DateView.setText(Day);
    	      	
	    String sub;      	
	    String Body; 

		// The subject is decoded with its charset column; a null subject shows the placeholder.
		sub = MessageUtils.extractEncStrFromCursor(cursor, cursor
	                    .getColumnIndex("sub"), cursor.getColumnIndex("sub_cs"));
		if(sub != null)
		{
			Body = new String(sub);
		}
		else Body = "<Без темы>";
		
		cache.BodyView.setText("Тема: " + Body);
    	
        long mmsId = cursor.getLong(cursor.getColumnIndex("_id"));
        
        Log.i("MMS ID", Long.toString(mmsId));
        
        // Every MMS bind sets this shared field, so it is reset in the download handler before it
        // is used.
        mMessageUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, mmsId);
        mMessageType = cursor.getInt(cursor.getColumnIndex("m_type"));
        
        final String mmsId_str = Long.toString(mmsId);
        
        PduPersister p = PduPersister.getPduPersister(mContext);
        
        String temp = "";
        // A row collapsed below for an empty text gets its height back.
        cache.MessageText.setMinLines(0);
        cache.MessageText.setMaxLines(Integer.MAX_VALUE);
        
        // 130: notification indication, the message is not downloaded yet
        if (130 == mMessageType) 
        {
        	try 
        	{
				NotificationInd notifInd = (NotificationInd) p.load(mMessageUri);
				temp = new String(notifInd.getContentLocation());
			} 
        	catch (MmsException e1) 
        	{
				e1.printStackTrace();
			}
        	
        	 int messageSize;
             messageSize = cursor.getInt(cursor.getColumnIndex("m_size"));
             // Size is rounded up to whole kilobytes: 1500 bytes gives (1500 + 1023) / 1024 = 2,
             // and 1024 gives 1.
             String msgSizeText = context.getString(R.string.message_size_label)
                                    + String.valueOf((messageSize + 1023) / 1024)
                                    + context.getString(R.string.kilobyte);
             
             long exp = cursor.getLong(cursor.getColumnIndex("exp"));
             // The expiry column is in seconds and is scaled to milliseconds for the Date.
             temp = "Сообщение размером " + msgSizeText + " будет доступно до " + new Date(exp*1000).toLocaleString();
     		
         	cache.MessageText.setText(temp);
         	
         	 if(temp.equals("")) 
 	         {
 	        	cache.MessageText.setHeight(0);
 	         }
         	
        	// The download state is looked up by message URI, so a download already running hides
        	// the button even on a freshly bound view.
        	int state = DownloadManager.getInstance().getState(mMessageUri);
	        	 
	        	 switch (state) {
	             case 129: // downloading
	             {	 
	                 cache.mDownloadButton.setVisibility(View.GONE);
	                 break;
	             }
	             default:
	             {
	            	 
	            	 cache.mDownloadButton.setText("Загрузить");
	            	 // For type 4 the visibility is left as it was.
	            	 if(type != 4)
	            	 {
	            		 cache.mDownloadButton.setVisibility(View.VISIBLE);
	            	 }
	            	 cache.mDownloadButton.setOnClickListener(new View.OnClickListener() 
	            	 {
	            		@Override
	            		public void onClick(View v) 
	            		{
	            			// The button is hidden right away. The transaction service is then
	            			// started for this message, and the SMS service is asked to monitor it
	            			// by URI and id.
	            			cache.mDownloadButton.setVisibility(View.GONE);
	            			
	            			// startService and StartMonitor read mMessageUri when tapped. The
	            			// field is overwritten on every MMS bind, so it is set to this row's
	            			// message first.
	            			mMessageUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, mmsId);
	            			startService();	

	            			 try {
	 							SMSChat.smsService.StartMonitor(mMessageUri.toString(), 
	 									mmsId_str);
	 						} catch (RemoteException e) {
	 							e.printStackTrace();
	 						}
	            		}
	            	});
	            	 
	                 break;
	             }
	         }
         }
        else
        {     	
        	// For a stored message, the PDU is loaded, a slideshow is built from its body, and the
        	// first slide's text becomes the row text.
        	try {
                LayoutManager.init(mContext);
                               
                // Any exception in this block, including a failed load or cast, is printed, and
                // binding goes on with whatever temp holds so far.
                mSlideshow = SlideshowModel.createFromPduBody(context, ((MultimediaMessagePdu) p.load(mMessageUri)).getBody());
                mAttachmentType = MessageUtils.getAttachmentType(mSlideshow);
                
                SlideModel slide0 = mSlideshow.get(0);
           
                if (slide0 != null && slide0.hasText())
                {
                	if (slide0.getText().isDrmProtected())
                	{
                		temp ="DRM protected";
                	}
                	else
                	{
                		temp = slide0.getText().getText();
                	}
                }
               
                // The thumbnail presenter fills mmsMessageItem from the slideshow.
                PresenterFactory.getPresenter("MmsThumbnailPresenter", context, cache.mmsMessageItem, mSlideshow).present();
                
                // 0: text-only message
                if (mAttachmentType != 0) 
                {
                	// Attachment type 0 keeps the media view hidden; any other type inflates it.
                	cache.mmsMessageItem.inflateMmsView();
                }
                else
                {
                	cache.mmsMessageItem.hideMmsViewIfNeeded();
                }          
            } catch (Exception e1) {
            	e1.printStackTrace();
            }
           
            Log.e("MMS CURSOR", temp);
        	cache.MessageText.setText(temp);
        	// Phone numbers, addresses and links in the text are made clickable.
        	Linkify.addLinks(cache.MessageText, Linkify.ALL);
        	
            // An empty text collapses the view to zero height, which the next bind undoes.
            if(temp.equals("")) 
	        {
	        	cache.MessageText.setHeight(0);
	        }
        }
    }   
  
    /**
     * When the SMS cursor is open, both cursors are requeried and validity follows the SMS result.
     * Otherwise only an open MMS cursor is requeried and mDataValid stays as it was.
     */
    protected void onContentChanged() 
    {
    	  if (mSMSCursor != null && !mSMSCursor.isClosed()) 
    	  {
    		  Log.v("Cursor", "Auto requerying " + mSMSCursor + " due to update");
    		  mDataValid = mSMSCursor.requery();
    		  mMMSCursor. requery();  
    		  
    	  } 
    	  else 
    	  {
    		  if (mMMSCursor != null && !mMMSCursor.isClosed())
    		  {
    			  Log.v("Cursor", "Auto requerying " + mSMSCursor + " due to update");
    			  mMMSCursor.requery();
    		  } 
    	  }
    }

    /**
     * The Handler is created on the constructing thread, so change callbacks run on that thread's
     * looper.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true makes the adapter's own edits, such as deletes and lock toggles, also
            // trigger a requery.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The requery comes before the rebuild so the mapping uses fresh counts. The requery
            // also triggers the data set observer, which rebuilds once more.
            onContentChanged();
            CursorsInit();
        }
    }
    
    /**
     * Requeries both cursors; the registered data set observer then rebuilds the merged list and
     * notifies the view.
     */
    public void Requery()
    {
    	mSMSCursor.requery();
	    mMMSCursor.requery();
    }
}
