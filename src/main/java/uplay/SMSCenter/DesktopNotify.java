/*
 * Shows incoming text messages in a popup window one at a time, letting the user page through them
 * by swiping, then reply, call, open the full chat, mark read and close, or delete each one. The
 * messages live in four parallel lists (address, name, body, date) filled from intent extras, and
 * mCounter indexes all four at once, so each removal takes the same index from every list and then
 * pulls mCounter back when it falls past the end. Replies go through the bound SMSService, whose
 * callback posts to a Handler so a failure dialog appears on the handler's thread. The send, close
 * and delete actions find the matching row in the SMS provider by body, address and a date prefix,
 * then mark it read or delete it within its conversation thread, and adjust the stored unread
 * count and the shortcut widget.
 */
package uplay.SMSCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import uplay.SMSCenter.SatusBar.Notify;
import uplay.SMSCenter.Service.ISMSService;
import uplay.SMSCenter.Service.SMSService;
import uplay.Widgets.ShortcutWidget;
import uplay.common.Dialogs;

/**
 * Also acts as the ViewFactory for the message TextSwitcher, which calls makeView to build the
 * views it swaps between.
 */
public class DesktopNotify extends BaseActivity implements ViewSwitcher.ViewFactory {
	private static final String TAG = "окно-уведомление";
	private String[] mItem;
	/**
	 * Dialog ids passed to showDialog; CONNECTION_TYPE is 3, so all three ids stay distinct.
	 */
	public static final int TEMPLATE_POPUP = 0;
	public static final int SMILE_POPUP = 1;
	public static final int CONNECTION_TYPE = 3;
	/**
	 * True while flash sending is toggled on; it is passed to the service with each reply and
	 * turned off by SetFlash after a reply when other messages remain.
	 */
	private boolean isFlash = false;
	/**
	 * Arms one swipe step: set on ACTION_DOWN and cleared once a step is taken, so a single
	 * gesture moves at most one message.
	 */
	private boolean downAction = false;
	/**
	 * Horizontal travel in pixels a move must exceed to count as a swipe; for a touch down at
	 * x=200, a move to x=149 steps forward while x=150 does not.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	/**
	 * First of four parallel lists with messageList, nameList and dateList: index i in each
	 * describes the same message, and mCounter selects the one shown.
	 */
	private ArrayList<String> addressList = new ArrayList<String>();
	/**
	 * Lines of the private file named template, used as the choices of the template dialog.
	 */
	private ArrayList<String> popupItems = new ArrayList<String>();
	private ArrayList<String> messageList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();
	private ArrayList<Long> dateList = new ArrayList<Long>();
	/**
	 * Intent extra keys; each holds an array, and getNewIntent reads them together by index.
	 */
	public static final String MESSAGE = "message";
	public static final String NAME = "name";
	public static final String DATE = "date";
	public static final String ADDRESS = "address";

	/**
	 * Remote service handle, set once the binding connects; reply and onDestroy call through it.
	 */
	private ISMSService ismsService;
	/**
	 * Registers mCallback as soon as the binding connects, so notices from the service reach this
	 * window, and unregisters it on disconnect.
	 */
	private ServiceConnection svcConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ismsService = ISMSService.Stub.asInterface(binder);
			try {
				ismsService.registerCallback(mCallback);
				Log.i(TAG, "Регистрация callback");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			try {
				ismsService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			ismsService = null;
		}
	};
	private TextView mTitle;
	private TextView mDateTime;
	private TextSwitcher mSwitcher;
	/**
	 * Index of the shown message in all four lists; updateMessage finishes the activity when it
	 * drops below zero.
	 */
	private int mCounter = 0;
	private EditText messageBody;
	private ImageButton sendBtn;
	private Button deleteBtn;
	private Button closeBtn;
	private Button openBtn;
	private ImageButton callContact;
	private TextView address_a;
	private ImageView toolTemplate;
	private ImageView toolVoice;
	private ImageView toolSmile;
	private ImageView toolChanel;
	/**
	 * Channel used by reply: the position of the saved Send type label within R.array.send_type,
	 * where 0, 1 and 2 match the three radio buttons of the connection dialog.
	 */
	private int send_mode;
	private ImageView toolFlash;
	/**
	 * Start x of the current gesture; the swipe handler pushes it to an extreme after a step.
	 */
	private float downX;
	private LinearLayout slideView;
	private Animation in_left;
	private Animation out_right;
	private Animation in_right;
	private Animation out_left;
	private ImageView arrow_left;
	private ImageView arrow_right;
	/**
	 * mCallback posts here rather than touching the UI itself; what 2 shows a dialog that internet
	 * SMS can go only to Russian mobile numbers.
	 */
	private Handler handlerMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Dialogs.YesDialog(DesktopNotify.this, "Невозможно отправить!",
						"Через интернет SMS можно отправлять только на российские сотовые номера телефонов.",null,-1);
				break;
			}
		}
	};

	/**
	 * Appends rather than replaces, so a new intent adds its messages after those already listed.
	 * All four extras must be present, and the name array must be at least as long as the address
	 * array since both are read with the same index; the message and date arrays must match the
	 * address array in length or the lists fall out of step.
	 */
	private void getNewIntent(Intent intent) {
		String[] address = intent.getStringArrayExtra(ADDRESS);
		String[] name = intent.getStringArrayExtra(NAME);
		for (int i = 0; i < address.length; i++) {
			addressList.add(address[i]);
			nameList.add(name[i]);
		}
		String[] message = intent.getStringArrayExtra(MESSAGE);
		for (int i = 0; i < message.length; i++) {
			messageList.add(message[i]);
		}
		long[] date = intent.getLongArrayExtra(DATE);
		for (int i = 0; i < date.length; i++) {
			dateList.add(date[i]);
		}
	}

	/**
	 * Fills every view from the entry at mCounter, or finishes the activity once removals have
	 * left mCounter below zero. The counter is one-based, so mCounter 1 with 3 messages shows 2/3.
	 */
	private void updateMessage() {
		if (mCounter < 0) {
			finish();
		} else {
			mSwitcher.setText(messageList.get(mCounter));
			mTitle.setText(nameList.get(mCounter));
			address_a.setText(addressList.get(mCounter));
			mDateTime.setText(new Date(dateList.get(mCounter)).toLocaleString());
			counter.setText(String.format("%d/%d", mCounter + 1,
					addressList.size()));
			LoadAvatar(addressList.get(mCounter));
			// Arrows mark where a swipe can go: with three messages, index 0 shows only the right
			// arrow, index 2 only the left, index 1 both; a single message hides the counter and
			// both arrows.
			if(messageList.size()>1){
				counter.setVisibility(View.VISIBLE);
				if(mCounter<=0){
					arrow_left.setVisibility(View.INVISIBLE);
					arrow_right.setVisibility(View.VISIBLE);
				} else if(mCounter==addressList.size()-1){
					arrow_right.setVisibility(View.INVISIBLE);
					arrow_left.setVisibility(View.VISIBLE);
				} else{
					arrow_right.setVisibility(View.VISIBLE);
					arrow_left.setVisibility(View.VISIBLE);
				}
			}
			else{
				counter.setVisibility(View.INVISIBLE);
				arrow_right.setVisibility(View.INVISIBLE);
				arrow_left.setVisibility(View.INVISIBLE);
			}
		}
	}

	private TextView counter;

	/**
	 * Called by the TextSwitcher for each child it needs; the text colour follows pref_ui_black so
	 * it contrasts with the background chosen in onCreate.
	 */
	public View makeView() {
		TextView t = new TextView(this);
		t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		t.setGravity(Gravity.CENTER);
		t.setTextSize(14);
		t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		t.setMarqueeRepeatLimit(0);
		if(pref.getBoolean("pref_ui_black"))
			t.setTextColor(Color.WHITE);
		else
			t.setTextColor(Color.BLACK);
		return t;
	}

	/**
	 * Clears the switcher animations so the refresh for newly arrived messages does not slide; the
	 * swipe handler sets them again before its next step. mCounter is untouched, so the shown
	 * message stays and the new ones follow it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		this.mSwitcher.setInAnimation(null);
		this.mSwitcher.setOutAnimation(null);
		getNewIntent(intent);
		updateMessage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before content is set, so it comes ahead of
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The view fields are read right after super.onCreate, so they must be bound by then; the
		// lists are filled here before any view reads them.
		getNewIntent(getIntent());
		// BIND_AUTO_CREATE starts the service if needed; ismsService stays null until
		// onServiceConnected runs, and reply needs it set.
		bindService(new Intent(this, SMSService.class), svcConn,
				Context.BIND_AUTO_CREATE);
		// Initial title and avatar; the updateMessage call at the end of onCreate replaces the
		// title with the contact name.
		mTitle.setText(addressList.get(0));
		LoadAvatar(addressList.get(0));
		if (addressList.size() > 1) {
			arrow_right.setVisibility(View.VISIBLE);
			counter.setVisibility(View.VISIBLE);
			counter.setText(String.format("%d/%d", 1, addressList.size()));
		}
		// Dials the current address directly with ACTION_CALL; a failure to start the call is only
		// logged.
		callContact.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ addressList.get(mCounter)));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "Failed to invoke call", e);
				}
			}
		});
		// Before sending, marks the shown message read in the provider, then picks the channel and
		// checks the address against the phone masks. The read marking runs even when the reply
		// text turns out to be empty.
		sendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String Thread_ID = null;
				// Collects the indexes from mCounter onward holding the same address and body, so
				// repeated identical messages can be told apart among the provider rows.
				ArrayList<Integer> tmpIndxList = new ArrayList<Integer>();
				for(int i = mCounter;i<addressList.size();i++){
					if(addressList.get(i).equals(addressList.get(mCounter))&&messageList.get(i).equals(messageList.get(mCounter))){
						tmpIndxList.add(i);
					}
				}
				
				// Matches the stored date by its first six digits: a timestamp of 1300000000123
				// gives the prefix 130000 and the query uses date like '130000%', which covers
				// every millisecond time sharing those digits. The date string must have at least
				// six characters or getChars throws.
				String date = String.valueOf(dateList.get(mCounter));
				char[] date_c = new char[6];
				date.getChars(0, 6, date_c, 0);

				String body = messageList.get(mCounter);
				// sqlEscapeString wraps each value in single quotes and doubles any quotes inside,
				// since both values are pasted straight into the selection.
				body = DatabaseUtils.sqlEscapeString(body);
				// The address is read from the address view, which updateMessage keeps in step
				// with mCounter.
				String address = address_a.getText().toString();
				address = DatabaseUtils.sqlEscapeString(address);
				Cursor c = getContentResolver().query(Uri.parse("content://sms"), null, "body=" + body + " and address ="
						+ address + " and date like '" + String.copyValueOf(date_c)
						+ "%'", null, null);
				// Fewer matching rows than repeated copies means the copies cannot all be matched,
				// so an error dialog is shown and no row is marked.
				if(c.getCount()<tmpIndxList.size()){//Проверка на вшивость
					Dialogs.YesDialog(context,"Ошибка",getString(R.string.delete_message_a),null,-1);
					c.close();
				}
				else{
				
				// Walks the rows from last to first while counting size down, and keeps the _id of
				// the row reached when size is 1. With 4 rows and 2 copies, the last row is seen
				// at size 2 and the one before it at size 1, so the second row from the end is
				// chosen; size only falls, so it meets 1 just once.
				if (c.moveToLast()) {
					int id = -1;
					int size = tmpIndxList.size();
					for (int i = 0; i < c.getCount(); i++) {
						if(size==1)
							id = c.getInt(c.getColumnIndex("_id"));
						size--;
						c.moveToPrevious();
					}
					c.close();
					if(id>=0){
					// Looks up the conversation thread of the current address; the read flag is
					// then set only on the row with the chosen _id inside that thread.
					Cursor cur = managedQuery(
							Uri.parse("content://mms-sms/messages/byphone/" +addressList.get(mCounter)),
							new String[] { "thread_id" }, null, null, null);
					if (cur.moveToFirst()) {
						Thread_ID = cur.getString(0);
					}
					if (Thread_ID != null) {
						ContentValues cv = new ContentValues();
						cv.put("read", 1);
						getContentResolver().update(
								Uri.parse("content://mms-sms/conversations/" + Thread_ID),
								cv, "_id=" + String.valueOf(id), null);
					}
					}

				}}

				// Turns the saved Send type label back into its position in the send_type array; a
				// label not in the array leaves mode 0.
				String send = pref.getString("Send type");
				String[] StrMode = getResources().getStringArray(R.array.send_type);
				send_mode = 0;
				for (int i = 0; i < StrMode.length; i++) {
					if (StrMode[i].equals(send)) {
						send_mode = i;
						break;
					}
				}
				// Whitespace-only text counts as empty and only raises a toast.
				if (messageBody.getText().toString().trim().length() > 0) {
					try {
						ArrayList<String> mItems = new ArrayList<String>();
						// Loads the phoneMask file line by line for checkMask; a missing file
						// leaves the list empty instead of stopping the send.
						try{
							FileInputStream in = openFileInput("phoneMask");
							InputStreamReader sr = new InputStreamReader(in);
							BufferedReader reader = new BufferedReader(sr);
							String str;
							try {
								while ((str = reader.readLine()) != null) {
									mItems.add(str);
								}
								reader.close();
							} catch (IOException e) {
	
								e.printStackTrace();
							}
						}catch (FileNotFoundException e){
							;
						}
						// проверка на куда слать сообщение
						if (send_mode != 1) {
							// Mode 1 sends through the SIM without this check. The third element
							// of checkMask's result decides the outcome: the two limit results
							// stop a mode 0 send with a dialog, and false stops mode 0 but in mode
							// 2 asks whether to send through the SIM instead.
							String[] check = const_string.checkMask(context, mItems,addressList.get(mCounter));
							if (check[2].equals("smsleftsng") && send_mode == 0) {
								Dialogs.YesDialog(
										context,
										"Ошибка!",
										String.format(
												"Лимит СМС с страны СНГ исчерпан.",
												nameList.get(mCounter),
												addressList.get(mCounter)),null,-1);
								return;
							}
							if (check[2].equals("smsleft") && send_mode == 0) {
								Dialogs.YesDialog(
										context,
										"Ошибка!",
										String.format(
												"Лимит бесплатных СМС в этом месяце исчерпан.",
												nameList.get(mCounter),
												addressList.get(mCounter)),null,-1);
								return;
							}

							if (check[2].equals("false")) {
								if (send_mode == 0) {
									Dialogs.YesDialog(
											context,
											"Ошибка!",
											String.format(
													"Отправка абоненту %s (%s) через интернет невозможна.",
													nameList.get(mCounter),
													addressList.get(mCounter)),null,-1);
									return;
								} else if (send_mode == 2) {
									Dialogs.YesNoDialog(
											context,
											"Ошибка!",
											String.format(
													"Отправка абоненту %s (%s) через интернет невозможна. Отправить через SIM-карту? ",
													nameList.get(mCounter),
													addressList.get(mCounter)),
													new DialogInterface.OnClickListener() {
														// Accepting switches this send to mode 1 and sends;
														// the saved preference is left as it was, so the
														// next send reads mode 2 again.
														public void onClick(DialogInterface dialog, int which) {
															send_mode = 1;
															try {
																reply();
															} catch (RemoteException e) {
																e.printStackTrace();
															}
														}												
												}, null,-1);
									// Returns so the plain reply below does not run while the
									// question is open; only the dialog's button can send from
									// here.
									return;
								}
							}
						}
						// Reached when no check stopped the send; reply uses the send_mode field
						// set above.
						reply();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(getBaseContext(), "Введите текст сообщения", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opens the full chat for the current address, passing its thread id, then drops every
		// entry with that address from the window.
		openBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String Thread_ID = String.valueOf(SMSChat.findThreadIdFromAddress(context,addressList.get(mCounter)));
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + addressList.get(mCounter)));
				intent.setClass(getBaseContext(), SMSChat.class);
				intent.putExtra("thread_id", Thread_ID);
				startActivity(intent);
				// With more than one message, all entries of that address are removed and mCounter
				// pulled back. For addresses A, B, A and mCounter 2: removing index 0 leaves B, A
				// and mCounter 1, removing index 1 leaves B and mCounter 0. For A, A with mCounter
				// 0, the second removal drives mCounter to -1 and updateMessage finishes the
				// activity.
				if (addressList.size() != 1) {
					messageBody.setText("");
					String tmpAddr = addressList.get(mCounter);
					while(addressList.indexOf(tmpAddr)>=0){
						int counter = addressList.indexOf(tmpAddr);
						addressList.remove(counter);
						nameList.remove(counter);
						messageList.remove(counter);
						dateList.remove(counter);
						if(mCounter>addressList.size()-1){
							mCounter =  mCounter-1;
						}
					}
					updateMessage();
				}else{
					finish();
				}
			}
		});
		// Marks the shown message read only when pref_onclose_setread is on, using the same row
		// lookup as the send button, then closes the window.
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String Thread_ID = null;
				ArrayList<Integer> tmpIndxList = new ArrayList<Integer>();
				for(int i = mCounter;i<addressList.size();i++){
					if(addressList.get(i).equals(addressList.get(mCounter))&&messageList.get(i).equals(messageList.get(mCounter))){
						tmpIndxList.add(i);
					}
				}
				
				String date = String.valueOf(dateList.get(mCounter));
				char[] date_c = new char[6];
				date.getChars(0, 6, date_c, 0);

				String body = messageList.get(mCounter);
				body = DatabaseUtils.sqlEscapeString(body);
				String address = address_a.getText().toString();
				address = DatabaseUtils.sqlEscapeString(address);
				
				Cursor c = getContentResolver().query(Uri.parse("content://sms"), null, "body=" + body + " and address ="
						+ address + " and date like '" + String.copyValueOf(date_c)
						+ "%'", null, null);
				if(c.getCount()<tmpIndxList.size()){//Проверка на вшивость
					Dialogs.YesDialog(context,"Ошибка",getString(R.string.delete_message_a),null,-1);
					c.close();
				}
				else{
				if (c.moveToLast()) {
					int id = -1;
					int size = tmpIndxList.size();
					for (int i = 0; i < c.getCount(); i++) {
						if(size==1)
							id = c.getInt(c.getColumnIndex("_id"));
						size--;
						c.moveToPrevious();
					}
					c.close();
					if(id>=0){
					Cursor cur = managedQuery(
							Uri.parse("content://mms-sms/messages/byphone/" +addressList.get(mCounter)),
							new String[] { "thread_id" }, null, null,null);
					if (cur.moveToFirst()) {
						Thread_ID = cur.getString(0);
					}
					if (Thread_ID != null) {
						ContentValues cv = new ContentValues();
						cv.put("read", "1");
						if(pref.getBoolean("pref_onclose_setread"))
							getContentResolver().update(Uri.parse("content://mms-sms/conversations/" + Thread_ID),
								cv, "_id=" + String.valueOf(id), null);
					}
					}

				}}

				// The status bar notification is closed only if pref_onclose_closenotify is set.
				if(pref.getBoolean("pref_onclose_closenotify"))
				Notify.CloseNotify(DesktopNotify.this);
				
				// Every message still listed, not only the shown one, is subtracted: UNREAD_COUNT
				// 5 with 3 listed messages becomes 2.
				int count = pref.getInt("UNREAD_COUNT");
				count = count-addressList.size();
				pref.setInt("UNREAD_COUNT",count);
				ShortcutWidget.Update(context);
				
				finish();
			}
		});
		// Deletes the shown message from its thread in the provider, located as in the send
		// button, and removes it from the window.
		deleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String Thread_ID = null;
				ArrayList<Integer> tmpIndxList = new ArrayList<Integer>();
				for(int i = mCounter;i<addressList.size();i++){
					if(addressList.get(i).equals(addressList.get(mCounter))&&messageList.get(i).equals(messageList.get(mCounter))){
						tmpIndxList.add(i);
					}
				}

				String date = String.valueOf(dateList.get(mCounter));
				char[] date_c = new char[6];
				date.getChars(0, 6, date_c, 0);

				String body = messageList.get(mCounter);
				body = DatabaseUtils.sqlEscapeString(body);
				String address = address_a.getText().toString();
				address = DatabaseUtils.sqlEscapeString(address);
				
				Cursor c = getContentResolver().query(Uri.parse("content://sms"), null, "body=" + body + " and address ="
						+ address + " and date like '" + String.copyValueOf(date_c)
						+ "%'", null, null);
				
				if(c.getCount()<tmpIndxList.size()){
					//Проверка на вшивость
					Dialogs.YesDialog(context,"Ошибка",getString(R.string.delete_message_a),null,-1);
					c.close();
				}
				else{
				if (c.moveToLast()) {					
					int id = -1;
					int size = tmpIndxList.size();
					for (int i = 0; i < c.getCount(); i++) {
						if(size==1)
							id = c.getInt(c.getColumnIndex("_id"));
						size--;
						c.moveToPrevious();
					}
					c.close();
					if(id>=0){
					Cursor cur = managedQuery(
							Uri.parse("content://mms-sms/messages/byphone/" +addressList.get(mCounter)),
							new String[] { "thread_id" }, null, null, null);
					if (cur.moveToFirst()) {
						Thread_ID = cur.getString(0);
					}
					// The entry leaves the lists only after the provider delete call, so a failed
					// lookup of thread or _id leaves the window as it was.
					if (Thread_ID != null) {
						getContentResolver().delete(Uri.parse("content://mms-sms/conversations/" + Thread_ID),
								"_id=" + String.valueOf(id), null);
						addressList.remove(mCounter);
						nameList.remove(mCounter);
						messageList.remove(mCounter);
						dateList.remove(mCounter);
						// The last message closes the notification and the window; otherwise
						// mCounter steps back if it pointed past the new end. Both paths take one
						// off the unread count and refresh the widget.
						if (addressList.size() == 0) {
							Notify.CloseNotify(DesktopNotify.this);
							
							int count = pref.getInt("UNREAD_COUNT");
							count = count-1;
							pref.setInt("UNREAD_COUNT",count);
							ShortcutWidget.Update(context);
							
							finish();
						} else{
							if(mCounter>addressList.size()-1){
								mCounter =  mCounter-1;
							}
							
							int count = pref.getInt("UNREAD_COUNT");
							count = count-1;
							pref.setInt("UNREAD_COUNT",count);
							ShortcutWidget.Update(context);
							
							updateMessage();
						}
					}
					}

				}}
			}
		});
		// The dark theme recolours backgrounds, titles and arrow images; the message text colour
		// is set separately in makeView.
		if(pref.getBoolean("pref_ui_black")){
			baseView.setBackgroundColor(Color.BLACK);
			findViewById(R.id.relativeLayout6).setBackgroundColor(Color.BLACK);
			findViewById(R.id.relativeLayout5).setBackgroundResource(R.drawable.background_bootom_black_r);
			findViewById(R.id.relativeLayout2).setBackgroundResource(R.drawable.background_bootom_black_r);
			((TextView)findViewById(R.id.notify_title)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.address)).setTextColor(Color.WHITE);
			((ImageView)findViewById(R.id.arrow_left)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_left_white_float));
			((ImageView)findViewById(R.id.arraw_right)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_white_float));
		}
		// Fills the views for the first message and sets the arrows and counter to match the list
		// size.
		updateMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds the views, shows the channel icon for the saved mode and attaches the swipe listener.
	 * The factory must be set before the TextSwitcher is given any text.
	 */
	@Override
	public void InitViews() {
		toolSmile = (ImageView) findViewById(R.id.toolSmile);
		toolChanel = (ImageView) findViewById(R.id.toolChanel);
		toolFlash = (ImageView) findViewById(R.id.toolFlash);
		String send = pref.getString("Send type");
		String[] StrMode = getResources().getStringArray(R.array.send_type);
		int send_mode = 0;
		for (int i = 0; i < StrMode.length; i++) {
			if (StrMode[i].equals(send)) {
				send_mode = i;
				break;
			}
		}
		// These icons match the ones the connection dialog sets, so the toolbar shows the saved
		// channel on open.
		switch (send_mode) {
		case 0:
			toolChanel.setImageResource(R.drawable.tool_chanel_i);
			break;
		case 1:
			toolChanel.setImageResource(R.drawable.tool_chanel_s);
			break;
		case 2:
			toolChanel.setImageResource(R.drawable.tool_chanel_a);
			break;

		default:
			break;
		}

		toolTemplate = (ImageView) findViewById(R.id.toolTemplate);
		toolVoice = (ImageView) findViewById(R.id.toolVoice);
		messageBody = (EditText) findViewById(R.id.messageBody);
		sendBtn = (ImageButton) findViewById(R.id.sendBtn);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		closeBtn = (Button) findViewById(R.id.closeBtn);
		openBtn = (Button) findViewById(R.id.openBtn);
		mTitle = (TextView) findViewById(R.id.notify_title);
		address_a = (TextView) findViewById(R.id.address);
		mDateTime = (TextView) findViewById(R.id.date);
		callContact = (ImageButton) findViewById(R.id.call_contact);
		mSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher1);
		mSwitcher.setFactory(this);

		counter = (TextView) findViewById(R.id.message_counter);
		slideView = (LinearLayout) findViewById(R.id.linearLayout1);
		// Returns true for every event so the layout keeps receiving the move events of a gesture.
		slideView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// ACTION_DOWN records the start x and arms one step for this gesture.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downX = event.getX();
						downAction = true;
					}
					if (downAction) {
						boolean action = ((event.getAction() == MotionEvent.ACTION_MOVE) | (event
								.getAction() == MotionEvent.ACTION_HOVER_MOVE))
								| (event.getAction() == MotionEvent.ACTION_CANCEL);
						// With downX 200, a move to 140 gives 60, a left swipe to the next
						// message; a move to 260 gives -60, a right swipe to the previous one. At
						// either end of the list the gesture is still used up but mCounter stays.
						if (action
								&& (Math.abs(downX - event.getX()) > SWIPE_MIN_DISTANCE)) {
							if (downX - event.getX() > SWIPE_MIN_DISTANCE) {
								// The animation pair is set before updateMessage changes the text,
								// so the switch slides in the swipe's direction.
								mSwitcher.setInAnimation(in_right);
								mSwitcher.setOutAnimation(out_left);
								if (mCounter < messageList.size() - 1) {
									mCounter += 1;
									updateMessage();
								}
								// downX is pushed to an extreme and downAction is cleared, so the
								// rest of this gesture cannot step again. A fresh ACTION_DOWN
								// rearms it.
								downX = Integer.MAX_VALUE;
							} else if (event.getX() - downX > SWIPE_MIN_DISTANCE) {
								mSwitcher.setInAnimation(in_left);
								mSwitcher.setOutAnimation(out_right);
								if (mCounter > 0) {
									mCounter -= 1;
									updateMessage();
								}
								downX = -Integer.MAX_VALUE;
							}
							downAction = false;
							Log.i(TAG, "SWIPE ACTION");
						}
					}
				} catch (Exception e) {
				}
				return true;
			}

		});
		// Only the swipe handler puts these on the switcher, so they must be loaded before the
		// first swipe.
		this.in_left = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		this.out_right = AnimationUtils.loadAnimation(this,	R.anim.slide_out_right);
		this.in_right = AnimationUtils.loadAnimation(this,	R.anim.slide_in_right);
		this.out_left = AnimationUtils.loadAnimation(this,	R.anim.slide_out_left);
		arrow_left = (ImageView)findViewById(R.id.arrow_left);
		arrow_right = (ImageView)findViewById(R.id.arraw_right);

	}

	/**
	 * Shows the contact photo for an address on the avatar badge, with no_avatar as default. If
	 * the first lookup finds no contact, a leading 8 and +7 are swapped and the lookup retried
	 * once: 8123 becomes +7123, and +7123 becomes 8123.
	 */
	private void LoadAvatar(String address) {
		QuickContactBadge badgeLarge;
		badgeLarge = (QuickContactBadge) findViewById(R.id.avatar);
		badgeLarge.setImageResource(R.drawable.no_avatar);
		String number = address;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			Cursor curSMS = getContentResolver().query(uri, null, null, null, null);
			if (!curSMS.moveToFirst()) {
				// charAt(0) is 8 here, so replaceFirst hits that leading digit; the +7 pattern is
				// escaped because replaceFirst takes a regex.
				if (number.charAt(0) == '8') {
					number = number.replaceFirst("8", "+7");
				} else if (number.charAt(0) == '+' && number.charAt(1) == '7') {
					number = number.replaceFirst("\\+7", "8");
				}
				uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(number));
				curSMS.close();
				curSMS = getContentResolver().query(uri, null,
						null, null, null);
			}
			// Exceptions from either lookup or the photo stream are swallowed, leaving whatever
			// image the badge already holds.
			if (curSMS.moveToFirst()) {
				long contactId = curSMS.getLong(curSMS.getColumnIndex(PhoneLookup._ID));
				Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
				InputStream input = Contacts.openContactPhotoInputStream(getBaseContext().getContentResolver(), contactUri);
				if (input != null) {
					badgeLarge.setImageBitmap(BitmapFactory.decodeStream(input));
					input.close();
				} else {
					badgeLarge.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.no_avatar));
				}
			} else {
				badgeLarge.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.no_avatar));
			}
			curSMS.close();
		} catch (Exception e) {
		}

		// Runs outside the try with the number possibly rewritten by the retry, so the badge links
		// to the contact in that form.
		badgeLarge.assignContactFromPhone(number, true);
	}

	/**
	 * Unregisters the callback before unbinding so the service drops its reference to this window
	 * first.
	 */
	@Override
	protected void onDestroy() {
		try {
			ismsService.unregisterCallback(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(svcConn);
		super.onDestroy();
	}

	/** Sends the reply through send_mode, then drops the message from the window. */
	private void reply() throws RemoteException {
		// The window is updated only after the service call returns without throwing.
		ismsService.Send(messageBody.getText().toString(), addressList.get(mCounter), send_mode,
				isFlash);
		// A single message closes notification and window; otherwise one message comes off the
		// unread count, the input clears and the entry leaves all four lists together.
		if (addressList.size() == 1) {
			Notify.CloseNotify(DesktopNotify.this);
			int count = pref.getInt("UNREAD_COUNT");
			count = count-addressList.size();
			pref.setInt("UNREAD_COUNT",count);
			ShortcutWidget.Update(context);
			finish();
		}else{
			Notify.CloseNotify(DesktopNotify.this);
			int count = pref.getInt("UNREAD_COUNT")-1;
			pref.setInt("UNREAD_COUNT",count);
			ShortcutWidget.Update(context);
			messageBody.setText("");
			addressList.remove(mCounter);
			nameList.remove(mCounter);
			messageList.remove(mCounter);
			dateList.remove(mCounter);
			// A set flash toggle is switched off after each reply, so the next message goes out
			// normally unless chosen again.
			if (isFlash) {
				SetFlash();
			}
			if (addressList.size() == 0) {
				finish();
			}else{
				if(mCounter>addressList.size()-1){
					mCounter =  mCounter-1;
				}
				updateMessage();
			}
			
		}
	}

	/**
	 * Toggles flash mode and swaps both the toolbar and send button icons to match.
	 */
	private void SetFlash() {
		if (isFlash) {
			toolFlash.setImageResource(R.drawable.tool_flash);
			isFlash = false;
			sendBtn.setImageResource(R.drawable.send_color);
		} else {
			toolFlash.setImageResource(R.drawable.tool_flash_checked);
			isFlash = true;
			sendBtn.setImageResource(R.drawable.send_color_flash);
		}
	}

	@Override
	public void InitHandlers() {
		// Wires the toolbar: flash toggles, smile, channel and template open their dialogs, and
		// voice starts recognition whose result arrives in onActivityResult.
		toolFlash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetFlash();
			}
		});
		toolSmile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(SMILE_POPUP);
			}
		});
		toolChanel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(CONNECTION_TYPE);
			}
		});
		toolTemplate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(TEMPLATE_POPUP);
			}
		});
		toolVoice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (VoiceManager.isVoiceEnabled(getBaseContext())) {
					VoiceManager.startVoiceRecognitionActivity(DesktopNotify.this,
							"SMS Центр: Говорите");
				} else
					Toast.makeText(getBaseContext(), "Голосовой набор не доступен",
							Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Picks the top-positioned layout when pref_desktop_top is set.
	 */
	public int getLayout() {
		return pref.getBoolean("pref_desktop_top")?R.layout.deskto_notify_top:R.layout.deskto_notify;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs each time a kept dialog is shown, so the connection choices are reset to the saved
		// mode even if an earlier showing left another radio checked.
		switch (id) {
		case CONNECTION_TYPE:
			String[] StrMode = getResources().getStringArray(R.array.send_type);
			String send = pref.getString("Send type");
			int send_mode = 0;
			for (int i = 0; i < StrMode.length; i++) {
				if (StrMode[i].equals(send)) {
					send_mode = i;
					break;
				}
			}
			RadioButton bTCP = (RadioButton) dialog.findViewById(R.id.radioButton1);
			RadioButton bGSM = (RadioButton) dialog
					.findViewById(R.id.radioButton2);
			RadioButton bAUTO = (RadioButton) dialog
					.findViewById(R.id.radioButton3);
			bTCP.setChecked(false);
			bGSM.setChecked(false);
			bAUTO.setChecked(false);
			switch (send_mode) {
			case 0:
				bTCP.setChecked(true);
				break;
			case 1:
				bGSM.setChecked(true);
				break;
			case 2:
				bAUTO.setChecked(true);
				break;
			}

			break;
		// Reads the template file into popupItems, puts a list of its lines into the given dialog
		// and opens a separate chooser; picking a line inserts it at the cursor.
		case TEMPLATE_POPUP:
			try {
				FileInputStream in = openFileInput("template");
				InputStreamReader sr = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(sr);
				String str;
				try {
					while ((str = reader.readLine()) != null) {
						popupItems.add(str);
					}
					reader.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
				mItem = new String[popupItems.size()];
				for (int i = 0; i < popupItems.size(); i++) {
					mItem[i] = new String(popupItems.get(i));
				}
				ListView lv = new ListView(context);
				ArrayAdapter<String> stringAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, mItem);
				lv.setAdapter(stringAdapter);
				dialog.setTitle("Шаблоны");
				dialog.setContentView(lv);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("Шаблоны");
				builder1.setItems(mItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Editable str = messageBody.getText();
								String text = popupItems.get(which);
								int len = text.length();
								str.insert(
										messageBody.getSelectionStart(),
										text, 0, len);
							}
						});
				builder1.show();

			} catch (FileNotFoundException e1) {
			}
			break;
		}
	}

	/**
	 * Builds dialogs by id; the activity keeps what is returned and reuses it on later showDialog
	 * calls for the same id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		AlertDialog dialog = null;
		builder = new AlertDialog.Builder(this);
		switch (id) {
		// Shows the template chooser itself and returns null, so the activity keeps nothing for
		// this id and each showing clears popupItems and reads the file again. A missing template
		// file shows nothing.
		case TEMPLATE_POPUP:
			popupItems.clear();
			try {
				FileInputStream in = openFileInput("template");
				InputStreamReader sr = new InputStreamReader(in);
				BufferedReader reader = new BufferedReader(sr);
				String str;
				try {
					while ((str = reader.readLine()) != null) {
						popupItems.add(str);
					}
					reader.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
				mItem = new String[popupItems.size()];
				for (int i = 0; i < popupItems.size(); i++) {
					mItem[i] = new String(popupItems.get(i));
				}
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("Шаблоны");
				builder1.setItems(mItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Editable str = messageBody.getText();
								String text = popupItems.get(which);
								int len = text.length();
								str.insert(
										messageBody.getSelectionStart(),
										text, 0, len);
							}
						});
				builder1.show();

			} catch (FileNotFoundException e1) {
			}
			return null;
		case SMILE_POPUP:
			builder.setTitle("Вставить смайлик");
			// Get the List of Smileys from SMSChat Activity
			List<Map<String, Object>> objRows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < SMSChat._intSmileyEmoticons.length; i++) {
				objRows.add(SMSChat.createIconDetailListItemMap(
						SMSChat._intSmileyEmoticons[i],
						SMSChat._strEmoticonLabels[i], SMSChat._strShortcuts[i]));
			}
			String[] strKeys = { "icon", "label", "shortcut" };
			SimpleAdapter objEmoticonList = new SimpleAdapter(this, objRows,
					R.layout.smile, strKeys, new int[] { R.id.icon_smiley,
							R.id.text_smiley_label, R.id.text_smiley_shortcut});
			builder.setAdapter(objEmoticonList,
					new DialogInterface.OnClickListener() {

						// Inserts the shortcut text, not the image, at the cursor position.
						public void onClick(DialogInterface dialog, int which) {
							Editable str = messageBody.getText();
							String text = SMSChat._strShortcuts[which];
							int len = text.length();
							str.insert(messageBody.getSelectionStart(), text, 0, len);
						}
					});
			break;
		// Offers three ways to set the channel: tapping a radio button, tapping its row, or
		// pressing OK. The preference stores the send_type label at the chosen position, which the
		// send code turns back into a position.
		case CONNECTION_TYPE:
			builder.setTitle("Метод отправки сообщений");
			String[] StrMode = getResources().getStringArray(R.array.send_type);
			String send = pref.getString("Send type");
			int send_mode = 0;
			for (int i = 0; i < StrMode.length; i++) {
				if (StrMode[i].equals(send)) {
					send_mode = i;
					break;
				}
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.connection_type, null);
			layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

			final RadioButton bTCP = (RadioButton) layout
					.findViewById(R.id.radioButton1);
			final RadioButton bGSM = (RadioButton) layout
					.findViewById(R.id.radioButton2);
			final RadioButton bAUTO = (RadioButton) layout
					.findViewById(R.id.radioButton3);
			View view2 = layout.findViewById(R.id.relativeLayout2);
			view2.setBackgroundColor(getResources().getColor(android.R.color.background_light));
			View view3 = layout.findViewById(R.id.relativeLayout3);
			view3.setBackgroundColor(getResources().getColor(android.R.color.background_light));
			View view4 = layout.findViewById(R.id.relativeLayout4);
			view4.setBackgroundColor(getResources().getColor(android.R.color.background_light));
			switch (send_mode) {
			case 0:
				bTCP.setChecked(true);
				break;
			case 1:
				bGSM.setChecked(true);
				break;
			case 2:
				bAUTO.setChecked(true);
				break;
			}
			final String[] StrMode_f = StrMode;
			// Radio and row taps save the choice right away, update the toolbar icon, refresh the
			// status bars and dismiss the dialog.
			OnClickListener cl = new OnClickListener() {

				public void onClick(View v) {
					int mode = 0;
					switch (v.getId()) {
					case R.id.radioButton1:
						mode = 0;
						break;
					case R.id.radioButton2:
						mode = 1;
						break;
					case R.id.radioButton3:
						mode = 2;
						break;
					}
					pref.setString("Send type", StrMode_f[mode]);
					switch (mode) {
					case 0:
						toolChanel.setImageResource(R.drawable.tool_chanel_i);
						break;
					case 1:
						toolChanel.setImageResource(R.drawable.tool_chanel_s);
						break;
					case 2:
						toolChanel.setImageResource(R.drawable.tool_chanel_a);
						break;
					}
					InternetRequest.refreshStatusBars();
					dismissDialog(CONNECTION_TYPE);
				}
			};
			OnClickListener layoutClickListener = new OnClickListener() {

				public void onClick(View v) {
					int mode = 0;
					switch (v.getId()) {
					case R.id.relativeLayout2:
						mode = 0;
						break;
					case R.id.relativeLayout3:
						mode = 1;
						break;
					case R.id.relativeLayout4:
						mode = 2;
						break;
					}
					pref.setString("Send type", StrMode_f[mode]);
					switch (mode) {
					case 0:
						toolChanel.setImageResource(R.drawable.tool_chanel_i);
						break;
					case 1:
						toolChanel.setImageResource(R.drawable.tool_chanel_s);
						break;
					case 2:
						toolChanel.setImageResource(R.drawable.tool_chanel_a);
						break;
					}
					InternetRequest.refreshStatusBars();
					dismissDialog(CONNECTION_TYPE);
				}
			};
			view2.setOnClickListener(layoutClickListener);
			view3.setOnClickListener(layoutClickListener);
			view4.setOnClickListener(layoutClickListener);
			bTCP.setOnClickListener(cl);
			bGSM.setOnClickListener(cl);
			bAUTO.setOnClickListener(cl);
			builder.setView(layout);
			builder.setPositiveButton(
					getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// If more than one radio were checked, the later test wins, so
								// bAUTO outranks bGSM and bGSM outranks bTCP.
								int mode = 0;
								if (bTCP.isChecked())
									mode = 0;
								if (bGSM.isChecked())
									mode = 1;
								if (bAUTO.isChecked())
									mode = 2;
								pref.setString("Send type", StrMode_f[mode]);
								switch (mode) {
								case 0:
									toolChanel
											.setImageResource(R.drawable.tool_chanel_i);
									break;
								case 1:
									toolChanel
											.setImageResource(R.drawable.tool_chanel_s);
									break;
								case 2:
									toolChanel
											.setImageResource(R.drawable.tool_chanel_a);
									break;
								}
							}
						});
			// The negative button leaves the preference unchanged.
			builder.setNegativeButton(
					getResources().getString(android.R.string.no), null);
			break;

		}
		dialog = builder.create();
		return dialog;
	}

	/**
	 * Inserts the first entry of the voice result at the cursor; non-OK results and a null list
	 * leave the text as is.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ArrayList<String> voice = VoiceManager.onActivityResult(reqCode, resultCode, data);
			if (voice != null) {
				Editable str = messageBody.getText();
				String text = new String(voice.get(0));
				int len = text.length();
				str.insert(messageBody.getSelectionStart(), text, 0, len);
			}
		}
	}

	/**
	 * Service callback: adapterRefresh ignores its data, and valueChanged posts what 2 to
	 * handlerMessage whatever the value, so the dialog is shown from the handler's thread rather
	 * than inside the binder call.
	 */
	public ISMSChatCallback mCallback = new ISMSChatCallback.Stub() {

		public void adapterRefresh(boolean to, String sms_left, String sms_sng,String sms_flash) 
				throws RemoteException {
		}

		public void valueChanged(int value) throws RemoteException {
			handlerMessage.sendMessage(handlerMessage.obtainMessage(2));
		}
	};

}
