/*
 * Activity that lists SMS drafts read through SMSReader from the draft provider URI. A tap opens
 * the draft in SMSChat and closes this screen. A long press opens a two-item dialog to open or
 * delete the draft; the selected position and title are kept in fields because the dialog is built
 * once and reused. After a delete the drafts are read again and handed to the adapter. The
 * recipient cache is started on creation, and SMSClient.isRunning follows pause and resume.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

public class SMSDraft extends Activity
{
	DraftListAdapter adapter;
	ListView       DraftView;
	RecipientCache recipientCache;
		
	private int LIST_ID;
	private String POPUP_TITLE=null;
	
	static final int DIALOG_POPUP   = 0;
	
	private static final String URI   = "content://sms/draft";
	ArrayList<SMSData> list = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.draft);
		
		// The Handler is bound to the main thread, so the cache's refresh message arrives there
		// while the contact lookups run on the cache's own thread.
		recipientCache = new RecipientCache(new Handler());
		recipientCache.init(new Date(),this);
		
		SMSReader sms = new SMSReader(this, URI, "not", -1);
		
		list = sms.getData();
		
		DraftView = (ListView) findViewById(R.id.listView1);
    
		adapter = new DraftListAdapter(this, list);
		
		// The adapter was already given the reader's result, so this replacement only affects the
		// field read by the click handlers.
		if (list == null)
        {
        	list = new ArrayList<SMSData>();
        }

		DraftView.setAdapter(adapter);
		DraftView.setCacheColorHint(getResources().getColor(R.color.RowBackground));
		
		DraftView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				// Position and title are stored for the dialog, titled in onPrepareDialog.
				POPUP_TITLE = list.get(pos).PersonName;
				LIST_ID = pos;
				showDialog(DIALOG_POPUP);	
		        
				return false;
			}
			
		});
		DraftView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Passes the draft's address, body and thread id; finish then removes this list
				// from the back stack.
				Conservation_Load(list.get(position).Address,list.get(position).getBody(),String.valueOf(list.get(position).thread_id));
				finish();
			}
			
			
		});
		
	}
	
	private void Conservation_Load(String address, String text,String thread_id)
	{
    	Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
        i.setClass(getBaseContext(), SMSChat.class);
        i.putExtra("thread_id", String.valueOf(thread_id));
        
        // The draft body is attached only when the draft has no address.
        if((address == null)||(address.trim().length() == 0)) 
        {
        	i.putExtra("MESSAGE", text);
        }
        
		startActivityForResult(i, 0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{ 
		// The item order matters: index 0 opens the draft and index 1 deletes it, matching the
		// cases of which below.
		String[] mItems={"Открыть","Удалить"};  
		AlertDialog dialog = null;
    	
		switch (id) 
		{             
			case DIALOG_POPUP:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	
	        	builder.setTitle(POPUP_TITLE);
	        	builder.setItems(mItems, new DialogInterface.OnClickListener()
	        	{
	        		@Override
	        		public void onClick(DialogInterface dialog, int which)
	        		{
	        	     switch (which)
	        		{
	        			case 0:
	        			{
        					Conservation_Load(list.get(LIST_ID).Address,list.get(LIST_ID).getBody(),String.valueOf(list.get(LIST_ID).thread_id));
	        			}break;
	        		 	case 1:
	 	        		{	 	        		
	 	        		    // Deletes only the row with this draft's _id inside its conversation.
	 	        		    // It then rereads the drafts so that the list field and the adapter
	 	        		    // share the fresh data.
	 	        		    Uri thread = Uri.parse("content://mms-sms/conversations/" + list.get(LIST_ID).thread_id);
	 	    	
	 	        		    getContentResolver().delete(thread, "_id=" + list.get(LIST_ID)._id, null);
	 	        		    
	 	        		   SMSReader sms = new SMSReader(SMSDraft.this, URI, "not", -1);
	 	        		   
	 	        		   list = sms.getData();
	 	        		   
	 	        		   adapter.setActList(list);
	 	        		}break;
	 	        	}
	 	        }
	 	    });
            
	 	    dialog = builder.create();
			}break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// onCreateDialog builds the dialog only once per id, so the title of the draft just
		// long-pressed is set here each time it is shown.
		dialog.setTitle(POPUP_TITLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// Back returns an empty THREAD_ID, so the caller receives RESULT_OK without a thread
        	// to open.
        	setResult(RESULT_OK, new Intent().putExtra("THREAD_ID", ""));
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause()
	{
		// Cleared while this screen is paused and set again in onResume.
		SMSClient.isRunning = false;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		SMSClient.isRunning = true;
		super.onResume();
	}
	
}
