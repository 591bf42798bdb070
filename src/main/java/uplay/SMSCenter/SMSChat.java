/*
 * Runs one SMS conversation screen, for either an existing thread or a new message, and sends the
 * text through the bound SMSService over its AIDL interface. Setup is split: onCreate binds the
 * service, and onServiceConnected then resolves the recipient and thread from the launching
 * intent, loads any stored draft and attaches the MessageListAdapter. Recipients are kept in two
 * parallel lists, telephoneNumber and contactName, which the chip panel, the contact pickers and
 * the send button all read and change. The chosen channel (internet, SIM or auto) lives in the
 * static send_mode, and the status bar is redrawn every five seconds by a self-reposting handler
 * message. Pressing back stores the typed text as a draft row, and onDestroy undoes every
 * registration made in onCreate.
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
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony.Sms;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;

import uplay.MMSSMS.ColumnsMap;
import uplay.MMSSMS.MessageListAdapter;
import uplay.MMSSMS.MessageListItem;
import uplay.SMSCenter.Contact.ContactActivity;
import uplay.SMSCenter.Contact.ContactListAdapter;
import uplay.SMSCenter.QuickAction.ActionItem;
import uplay.SMSCenter.QuickAction.QuickAction;
import uplay.SMSCenter.SatusBar.Notify;
import uplay.SMSCenter.Service.ISMSService;
import uplay.SMSCenter.Service.SMSService;
import uplay.SMSCenter.Service.SMSServiceStart;
import uplay.SMSCenter.util.ServiceUtils;
import uplay.common.Dialogs;

/**
 * InitViews, InitHandlers and getLayout override BaseActivity hooks; onCreate reads fields such as
 * eView, chatView and statusBar right after super.onCreate, so those views must already be bound
 * by then.
 */
public class SMSChat extends BaseActivity {
	public static final String TAG = "класс SMSChat";
	
	private TextView accInfo;
	private ImageView accImage;

	/**
	 * Static flag that wasteMyTime polls; only the two buttons of the SIM fallback dialog in the
	 * send handler set it, both to true.
	 */
	private static boolean waitAnswer = false;

	/**
	 * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog; together with
	 * CONNECTION_TYPE and ERROR_SHOT_MESSAGE they form one id space, so the five values must stay
	 * distinct.
	 */
	public static final int SMILE_POPUP = 1;
	public static final int TEMPLATE_POPUP = 0;
	public static final int CONTACT_POPUP = 2;

	public static final int CONNECTION_TYPE = 3;
	public static final int ERROR_SHOT_MESSAGE = 4;

	/**
	 * Channel indexes are positions in R.array.send_type: the stored "Send type" preference string
	 * is mapped back to its index in InitViews and updateStatusBar, so the array's order must
	 * match TCP 0, GSM 1, AUTO 2.
	 */
	public static final int TCP_CHANNEL = 0;

	public static final int GSM_CHANNEL = 1;
	public static final int AUTO_CHANNEL = 2;

	/**
	 * Values of Message.what for handlerMessage; this numbering is separate from the dialog ids
	 * above, so a shared number such as 4 means different things in the two places.
	 */
	public static final int MESSAGE_OUTBOX = 0;
	public static final int MESSAGE_CHECKURI = 1;

	public static final int MESSAGE_SHOT = 2;
	public static final int MESSAGE_ADAPTER_REFRESH = 3;
	public static final int MSG_STATUSBAR_REFRESH = 4;
	public static final int MSG_ADD_CONTACT = 5;
	public static final int MSG_CONTACTTEXT_COLOR = 6;
	public static final int MSG_SHOW_MESSAGE = 7;
	public static final int MSG_SET_ACTIV = 8;
	public static final int MSG_SET_COUNTER = 9;

	/**
	 * Recipient cap; it drives the chip counter, disables contactText, limits ContactActivity
	 * through its contactCount extra and blocks the internet channels in the connection dialog.
	 * The counter text in buildContact writes "/5" literally, so changing this value also means
	 * changing that format.
	 */
	private static final int MAX_CONTACT = 5;

	private TextView contactCounter;
	private TextView ContactPersonName;
	private TextView ContactAddress;
	private View AddContactView;
	private View ContactInfoView;
	private TextView Counter;
	private View statusBar;
	private RelativeLayout contactPanel;

	private ImageButton contactButton;
	private ImageButton sendButton;
	private ImageButton send_type;
	private ImageButton callButton;

	private ImageButton seekClose;

	private SeekBar textSize;

	private ListView chatView;
	private ContactListAdapter contactAdapter;

	private ImageView toolSmile;
	private ImageView toolChanel;
	private ImageView toolTemplate;
	private ImageView toolFlash;
	private ImageView toolVoice;

	private EditText eView;
	private AutoCompleteTextView contactText;

	/**
	 * Recipient name, address and initial message text, all filled in onServiceConnected from the
	 * intent, the service and the thread's draft.
	 */
	private String mName;
	private String mAddress;
	private String[] mItem;
	private String mMessage;
	private String correctPhoneNo;
	/**
	 * URI is the thread's content URI, or "" for a new message; the send handler treats "" as the
	 * signal to find the new thread after the first send. New holds the strings "true" or "false"
	 * rather than a boolean.
	 */
	private String URI;
	private String New;
	/**
	 * Thread_ID is a decimal string, or "" for a new message; getThreadUri, the ThreadRead calls
	 * and the draft key in onPause all parse or append it.
	 */
	private String Thread_ID;
	/**
	 * _id of this thread's draft row (type 3); null means none exists, and back-press handling
	 * then inserts a new draft instead of updating.
	 */
	private String draftID;
	private String send;

	/**
	 * First visible list row, saved in onPause and restored in onResume; 0 is treated as nothing
	 * saved.
	 */
	private int scrollPosition;

	/**
	 * Static, so every instance of this screen shares the channel; it is set from the preference
	 * in InitViews and from the connection dialog. updateStatusBar computes its own local copy
	 * instead of reading this field.
	 */
	public static int send_mode;
	/**
	 * Whether the next send is a flash message; SetFlash toggles it and the send handler passes it
	 * to the service.
	 */
	private boolean isFlash;

	/**
	 * Static binder proxy, set in onServiceConnected and cleared on disconnect; every smsService
	 * call here assumes the connection is already up.
	 */
	public static ISMSService smsService = null;
	/**
	 * contactName and telephoneNumber are parallel: index i in both describes the same recipient
	 * chip, so every add and remove must touch both lists at the same index.
	 */
	private ArrayList<String> contactName = new ArrayList<String>();
	private ArrayList<String> telephoneNumber = new ArrayList<String>();
	/**
	 * Lines of the template file as last read; the template dialog's click handler indexes this
	 * list with the clicked position.
	 */
	private ArrayList<String> popupItems = new ArrayList<String>();
	/**
	 * Chip buttons built by the most recent buildContact; cleared and refilled on every rebuild.
	 */
	private ArrayList<Button> contact_buttons = new ArrayList<Button>();

	private ActionItem sendtypeAction;
	private ActionItem smileAction;
	private ActionItem templateAction;
	private ActionItem voiceAction;
	private ActionItem flashAction;

	/**
	 * Set when voice recognition starts so onResume does not overwrite the recognized text with
	 * the text saved in onPause.
	 */
	private boolean isVoice = false;

	/**
	 * Main-thread Handler shared by the content observer and the CheckServer call in onResume; it
	 * is declared before contentObserver so it is already assigned when that field is initialised.
	 */
	private Handler handler = new Handler();
	/**
	 * Which status item switchStatusText shows next: 1 unlimited-until or SMS left, 2 CIS SMS
	 * left, 3 ad-free date, anything higher wraps.
	 */
	private int statusbarStep = 0;

	/**
	 * Each call advances statusbarStep and shows that item; since MSG_SET_ACTIV calls
	 * updateStatusBar every 5 s, each item stays up for about 5 s. When an item's preference is
	 * off, the method calls itself at once so the next item appears without an empty tick.
	 */
	protected void switchStatusText() {
		statusbarStep++;
		// The step is already incremented before this return, so the rotation still advances while
		// the status is "Error".
		if (InternetRequest.status.equals("Error"))
			return;
		switch (statusbarStep) {
			case 1: {

					if (pref.getBoolean("pref_activeto_show")) {
						if (InternetRequest.activeTo != null && InternetRequest.activeTo.length() > 0) {
							// activeTo is read as a two-digit day at 0-1, month at 3-4 and
							// four-digit year at 6-9. Date.getYear counts from 1900 and getMonth
							// from 0, hence the -1900 on the parsed year and the +1 on the month.
							// Year, then month, then day are compared; an earlier value paints the
							// text red.
							Date date = new Date();
							
							int now_day = date.getDate();
							int now_month = date.getMonth() + 1;
							int now_year = date.getYear();
							String day = InternetRequest.activeTo.substring(0, 2);
							String month = InternetRequest.activeTo.substring(3, 5);
							String year = InternetRequest.activeTo.substring(6, 10);
							accInfo.setText(getString(R.string.unlim_sms) + InternetRequest.activeTo);
							// Green is set before comparing so the branch where the month is later
							// in the same year, which sets no colour, keeps it green.
							accInfo.setTextColor(getResources().getColor(R.color.Goodtext));
							if ((Integer.parseInt(year) - 1900) < now_year) {
								accInfo.setTextColor(getResources().getColor(R.color.Badtext));
							} else if ((Integer.parseInt(year) - 1900) == now_year) {
								if (Integer.parseInt(month) < now_month) {
									accInfo.setTextColor(getResources().getColor(R.color.Badtext));
								} else if (Integer.parseInt(month) == now_month) {
									if (Integer.parseInt(day) < now_day) {
										accInfo.setTextColor(getResources().getColor(R.color.Badtext));
									} else {
										accInfo.setTextColor(getResources().getColor(R.color.Goodtext));
									}
								}
							} else
								accInfo.setTextColor(getResources().getColor(R.color.Goodtext));
						} else {
							if (InternetRequest.smsLeft != null && InternetRequest.smsLeft.length() > 0) {
								// -1 stays when the count is not a number, so unparsable text is
								// shown as no SMS left.
								int smsLeft = -1;
								try {
									smsLeft = Integer.parseInt(InternetRequest.smsLeft);
								} catch (Exception e) {
								}
								if (smsLeft > 0) {
									accInfo.setText(String.format(getString(R.string.left_sms), InternetRequest.smsLeft));
									accInfo.setTextColor(getResources().getColor(R.color.Neturaltext));
								} else {
									accInfo.setText(getString(R.string.no_sms));
									accInfo.setTextColor(getResources().getColor(R.color.Badtext));
								}
							} else
								accInfo.setText(getString(R.string.unlim_sms) + "??");
						}
					} else {
						// Preference off: skip straight to step 2 in this same tick.
						switchStatusText();
					}
				}
				break;
			case 2: {
				// Same pattern as step 1 for the CIS counter: a positive count shows it in the
				// neutral colour, zero or unparsable shows the red no-SMS text.
				if (pref.getBoolean("pref_smsleftsng_show")) {
					if (InternetRequest.smsLeftSNG != null && InternetRequest.smsLeftSNG.length() > 0) {
						int smsLeft = -1;
						try {
							smsLeft = Integer.parseInt(InternetRequest.smsLeftSNG);
						} catch (Exception e) {
						}
						if (smsLeft > 0) {
							accInfo.setText(String.format(getString(R.string.left_sms_sng), InternetRequest.smsLeftSNG));
							accInfo.setTextColor(getResources().getColor(R.color.Neturaltext));
						} else {
							accInfo.setText(getString(R.string.no_sms_sng));
							accInfo.setTextColor(getResources().getColor(R.color.Badtext));
						}
					} else
						accInfo.setText("СНГ СМС ??");
				} else {
					switchStatusText();
				}
				break;
			}
			case 3: {
				// Besides the status text, this step decides whether the ad banner is visible: an
				// ad-free date in the past shows the banner, today or later hides it.
				View adLayout = findViewById(R.id.adLayout); 
				if (InternetRequest.NoAdTo != null && InternetRequest.NoAdTo.length() > 0) {
					Date date = new Date();
					int now_day = date.getDate();
					int now_month = date.getMonth() + 1;
					int now_year = date.getYear();
					String day = InternetRequest.NoAdTo.substring(0, 2);
					String month = InternetRequest.NoAdTo.substring(3, 5);
					String year = InternetRequest.NoAdTo.substring(6, 10);

					if ((Integer.parseInt(year) - 1900) < now_year) {
						if (pref.getBoolean("pref_noadto_show")) {
							accInfo.setTextColor(context.getResources().getColor(R.color.Badtext));
						}
					} else if ((Integer.parseInt(year) - 1900) == now_year) {
						if (Integer.parseInt(month) < now_month) {
							if (pref.getBoolean("pref_noadto_show")) {
								accInfo.setTextColor(getResources().getColor(R.color.Badtext));
							}
							adLayout.setVisibility(View.VISIBLE);
						} else if (Integer.parseInt(month) == now_month) {
							if (Integer.parseInt(day) < now_day) {
								if (pref.getBoolean("pref_noadto_show")) {
									accInfo.setTextColor(getResources().getColor(R.color.Badtext));
								}
								adLayout.setVisibility(View.VISIBLE);
							} else {
								adLayout.setVisibility(View.GONE);
								if (pref.getBoolean("pref_noadto_show")) {
									accInfo.setTextColor(getResources().getColor(R.color.Goodtext));
								}
							}
						} else {
							adLayout.setVisibility(View.GONE);
							if (pref.getBoolean("pref_noadto_show")) {
								accInfo.setTextColor(getResources().getColor(R.color.Goodtext));
							}
						}
					} else {
						adLayout.setVisibility(View.GONE);
						if (pref.getBoolean("pref_noadto_show")) {
							accInfo.setTextColor(getResources().getColor(R.color.Goodtext));
						}
					}
					// The ad visibility is already set, so with the preference off the step still
					// runs its side effect and only the text moves on to the next item.
					if (pref.getBoolean("pref_noadto_show")) {
						accInfo.setText(getString(R.string.unlim_adfree) + InternetRequest.NoAdTo);
					} else {
						switchStatusText();						
					}
				} else {
					if (pref.getBoolean("pref_noadto_show")) {
						accInfo.setText(getString(R.string.unlim_adfree) + "??");
					}
					
					// With no ad-free date, the banner is shown only for an active account whose
					// activeTo is filled in.
					if (InternetRequest.active && InternetRequest.activeTo.length() > 0 && (InternetRequest.NoAdTo == null || InternetRequest.NoAdTo.length() == 0))
						adLayout.setVisibility(View.VISIBLE);
					
					switchStatusText();
				}
			}
								break;

			default:
				
				// Bitwise OR of the three show preferences: when all are off, a fixed online text
				// replaces the rotation; otherwise the counter resets to 0, and since 0 is not a
				// case either, that tick only restarts the cycle and the next call shows step 1.
				if (!(pref.getBoolean("pref_noadto_show") | pref.getBoolean("pref_smsleftsng_show") | pref.getBoolean("pref_activeto_show"))) {
					accInfo.setText("Сервер онлайн");
					accInfo.setTextColor(getResources().getColor(R.color.Goodtext));
					accImage.setImageResource(R.drawable.send_inet);
				} else
					statusbarStep = 0;

				break;
		}
	}

	/*
	 * Service Connection
	 */
	private ServiceConnection svcConn = new ServiceConnection() {
		 // All setup that needs the service runs here rather than in onCreate, because smsService
		 // exists only after the bind completes.
		 public void onServiceConnected(ComponentName className, IBinder binder) {
		       smsService = ISMSService.Stub.asInterface(binder);

						try {
							// Lets the service call mCallback; onDestroy and onServiceDisconnected
							// unregister it again.
							smsService.registerCallback(mCallback);
							Log.i(TAG, "Регистрация callback");

						} catch (RemoteException e) {
					e.printStackTrace();
				}

				// This lookup only gives ContactListAdapter a starting cursor with PhoneLookup
				// columns; contactText takes the adapter for its suggestion list.
				Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode("9985575554889565877297987769"));
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);

				contactAdapter = new ContactListAdapter(getBaseContext(), cursor, handlerMessage);
				contactText.setAdapter(contactAdapter);

				// The intent data normally looks like "smsto:12345" or "sms:12345"; a null data
				// string is turned into a bare "smsto:", which the code below treats as a new
				// message.
				String param = "smsto:";
				try {
					param = getIntent().getDataString();
					if (param == null)
						param = "smsto:";
				} catch (Exception e) {
					// When reading the data string throws, the thread_id extra is used instead:
					// the thread's recipient_ids are read, turned into an address through the
					// service and rebuilt into an smsto: string.
					long threadid = getIntent().getLongExtra("thread_id", -1);
					if (threadid >= 0) {

						param = Long.toString(threadid);

						Thread_ID = param;

						Dialogs.YesDialog(context, "", param, null, -1);
						Log.i("TESTING", param);

						Cursor c = SMSChat.this.managedQuery(Uri.parse("content://mms-sms/conversations?simple=true"), new String[] { "recipient_ids" }, "_id=" + param, null, null);
						if (c.moveToFirst()) {

							String recipientID = c.getString(0);
							String recipients = null;
							try {
								recipients = smsService.recipientIdToIdentifier(recipientID);
							} catch (RemoteException e1) {
								e1.printStackTrace();
							}

							String data = null;
							try {
								// getFirstAddress gives one address out of the identifier list;
								// when it returns an empty string the whole identifier text is
								// used.
								data = smsService.getFirstAddress(recipients.trim());
							} catch (RemoteException e2) {
								e2.printStackTrace();
							}
							if (data.length() > 0)
								param = ("smsto:" + data);
							else
								param = ("smsto:" + recipients);

							Log.i("TESTING", param);
						}
					}
				}

				Notify.CloseNotify(SMSChat.this);

				// Only URIs with "sms" in them are handled; anything else leaves New unset.
				if (param != null && param.contains("sms")) {
					New = "false";
					// Only the first scheme prefix is removed: "smsto:12345" becomes "12345", and
					// "smsto:" becomes "".
					String phone = param.replaceFirst("smsto:|sms:", "");

					// No address: new message with an empty thread; the body comes from the
					// MESSAGE extra, which the forward action sets, and an sms_body extra
					// overrides it.
					if (phone.trim().length() == 0) {
						New = "true";
						URI = "";
						Thread_ID = "";

						try {
							mMessage = getIntent().getStringExtra("MESSAGE");

							if (mMessage == null)
								mMessage = "";
						} catch (Exception e) {
							mMessage = "";
						}

						// Находим сообщение (для пересылки из папки отправки или черновиков)
						try {
							// getExtras returns null when the intent has no extras; the resulting
							// NullPointerException is caught and the earlier text kept.
							if (getIntent().getExtras().containsKey("sms_body"))
								mMessage = getIntent().getExtras().getString("sms_body");
						} catch (NullPointerException e) {
						}

						mAddress = "";
						mName = "";
					} else {
						{
							// Undoes URL encoding left in the address: "%2B123%20456" becomes
							// "+123 456"; only the first %2B is replaced.
							phone = phone.replaceFirst("%2B", "+");
							phone = phone.replaceAll("%20", " ");

							// If the service knows no recipient id for the raw text it is kept as
							// is; otherwise everything but digits, commas and '+' is removed, so
							// "+1 (23) 4-5" becomes "+12345".
							try {
								if (smsService.addressTorecipientId(phone) == null)
									correctPhoneNo = phone;
								else
									correctPhoneNo = phone.replaceAll("[^0-9,\\+]+", "");
							} catch (RemoteException e1) {
								e1.printStackTrace();
							}

							mAddress = phone;
							mMessage = "";
							try {
								if (getIntent().getExtras().containsKey("sms_body"))
									mMessage = getIntent().getExtras().getString("sms_body");
							} catch (NullPointerException e) {
							}

							// Name lookup order: the service, then the contacts database, then the
							// phone text itself, so mName is never left null here.
							try {
								mName = smsService.getRecipientName(correctPhoneNo);
							} catch (RemoteException e) {
								e.printStackTrace();
							}

							if (mName == null) {
								mName = SMSReader.getContactNameFromNumber(SMSChat.this, correctPhoneNo);
								if (mName == null) {
									mName = phone;
								}
							}

							// Builds the other national form of the number, swapping a leading 8
							// and +7: "8123" becomes "+7123" and "+7123" becomes "8123"; a number
							// that starts with a bare 7 gets a '+', so "7123" becomes "+7123".
							String newPhoneNo_A = correctPhoneNo;
							if ("".equals(newPhoneNo_A))
								newPhoneNo_A = phone;
							if (newPhoneNo_A.charAt(0) == '8') {
								newPhoneNo_A = newPhoneNo_A.replaceFirst("8", "+7");
							} else if (newPhoneNo_A.charAt(0) == '+' && newPhoneNo_A.charAt(1) == '7') {
								newPhoneNo_A = newPhoneNo_A.replaceFirst("\\+7", "8");
							}
							if (newPhoneNo_A.length() > 0)
								if (newPhoneNo_A.charAt(0) == '7')
									newPhoneNo_A = "+" + newPhoneNo_A;

							// The unchanged cleaned number, used as the second lookup when the
							// swapped form finds no thread.
							String newPhoneNo_B = correctPhoneNo;

							// An explicit thread_id extra wins over any address lookup.
							Thread_ID = getIntent().getStringExtra("thread_id");

							if (Thread_ID == null) {
								// String.valueOf of the long id; 0 comes back when the lookup
								// finds nothing.
								Thread_ID = String.valueOf(findThreadIdFromAddress(context, newPhoneNo_A));

								// the store makes a thread for an unknown address: an empty one means none
								if (managedQuery(Uri.parse("content://sms/conversations/" + Thread_ID), null, null, null, null).getCount() == 0) {
									Thread_ID = String.valueOf(findThreadIdFromAddress(context, newPhoneNo_B));
								}
								URI = "content://sms/conversations/" + Thread_ID;
							} else
								URI = "content://sms/conversations/" + Thread_ID;

							// Looks for a draft row (type 3) in this thread; the single projection
							// entry names both columns, read as _id at index 0 and body at index
							// 1. A found draft replaces any sms_body text.
							Cursor cur = SMSChat.this.managedQuery(Uri.parse(URI), new String[] { "_id,body" }, "type=3", null, null);
							if (cur != null) {
								if (cur.moveToFirst()) {
									int _id = cur.getInt(0);
									draftID = Integer.toString(_id);
									mMessage = cur.getString(1);
								}
							}
						}
					}
				}

				// Existing conversation: show the name header, hide the add-recipient row and
				// build the list adapter over the thread. For a new message no adapter is made
				// here; the first send to a single recipient creates one.
				if (New.equals("false")) {
					AddContactView.setVisibility(View.INVISIBLE);
					ContactPersonName.setText(mName);
					ContactAddress.setText(mAddress);
					eView.setText(mMessage);
					// Load message adapter
					Cursor data = SMSChat.this.managedQuery(getThreadUri(), MessageListAdapter.PROJECTION, null, null, null);
					// getThreadUri parses Thread_ID, so this line needs the numeric id resolved
					// above.
					adapter = new MessageListAdapter(context, data, chatView, true, getThreadType(), ContactPersonName.getText().toString());
				} else {
					try {
						eView.setText(mMessage);
					} catch (Exception e) {

					}
					ContactInfoView.setVisibility(View.INVISIBLE);
				}
				
				// For a new message this attaches whatever adapter holds at this point.
				chatView.setAdapter(adapter);

				// With the toolbar preference on, the toolbar row replaces the single send_type
				// button; otherwise the button replaces the row.
				if (pref.getBoolean(R.string.pref_toolbar_show)) {
					send_type.setVisibility(View.GONE);
					SMSChat.this.findViewById(R.id.relativeLayout13).setVisibility(View.VISIBLE);
				} else {
					SMSChat.this.findViewById(R.id.relativeLayout13).setVisibility(View.GONE);
					send_type.setVisibility(View.VISIBLE);
				}

				// Uses the header address, which is empty for a new message.
				LoadAvatar(ContactAddress.getText().toString());

				// The character counter is shown only once the message wraps past one line.
				if (eView.getLineCount() <= 1)
					Counter.setVisibility(View.INVISIBLE);
				else
					Counter.setVisibility(View.VISIBLE);
				// Starts the 5-second status loop; the MSG_SET_ACTIV case reposts itself and
				// onDestroy removes pending copies.
				handlerMessage.sendEmptyMessage(MSG_SET_ACTIV);
		 }

		 // Called only when the service process goes away; smsService is nulled so later code sees
		 // the lost connection.
		 public void onServiceDisconnected(ComponentName className) {
		     // This is called when the connection with	the service has been unexpectedly disconnected -- 
		     //	that is, its process crashed.
			 try {
				smsService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		    smsService = null;
		 }
	};
		    
	/*
	 * Обработчик сообщение от сервиса (callback)
	 */
	public ISMSChatCallback mCallback = new ISMSChatCallback.Stub() {
		
		@Override
		public void valueChanged(int value) {
			// The value is not read: any call posts MESSAGE_SHOT, which shows the short-number
			// error dialog on the main thread.
			handlerMessage.sendMessage(handlerMessage.obtainMessage(MESSAGE_SHOT));
		}

		@Override
		public void adapterRefresh(boolean isActive, String smsLeft,
				String smsLeftSNG, String smsLeftFlash) throws RemoteException {
			
			// Binder callbacks run off the main thread, so the counters are only copied into
			// InternetRequest's static fields here and the redraw is posted to handlerMessage.
			InternetRequest.active     = isActive;
			InternetRequest.smsLeft    = smsLeft;
			InternetRequest.smsLeftSNG = smsLeftSNG;
			InternetRequest.smsLeftFlash = smsLeftFlash;
			handlerMessage.sendMessage(handlerMessage.obtainMessage(MESSAGE_ADAPTER_REFRESH));
		}
	};
  
	/*
	 * Обработчик сообщений главного потока
	 */
	Handler handlerMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; the try blocks swallow failures such as a null adapter
			// while a new message has no thread loaded yet.
			switch (msg.what) {
				// Passing Integer.MAX_VALUE to setSelection scrolls to the last row, because
				// ListView clamps the position to the item count.
				case MESSAGE_CHECKURI:
					try {
						adapter.notifyDataSetChanged();
						chatView.setSelection(Integer.MAX_VALUE);
						updateStatusBar();
					} catch (Exception e) {

					}
					break;
				case MESSAGE_OUTBOX:
					try {
						chatView.setSelection(Integer.MAX_VALUE);
						updateStatusBar();
					} catch (Exception e) {

					}
					break;
				case MESSAGE_ADAPTER_REFRESH:
					try {
						adapter.notifyDataSetChanged();
						updateStatusBar();
					} catch (Exception e) {

					}
					break;
				case MSG_STATUSBAR_REFRESH:
					updateStatusBar();
					break;
				// Reached from the service callback valueChanged and from the send handler when a
				// single recipient's number turns out empty.
				case MESSAGE_SHOT:
					showDialog(ERROR_SHOT_MESSAGE);
					break;
				case MSG_ADD_CONTACT:
					try {
						// obj is "number:name"; the first part is the number and the rest is
						// rejoined with ':' so names containing colons survive. "12345:Ann:Work"
						// gives number "12345" and name "Ann:Work"; "12345" alone uses the number
						// as the name.
						String[] data = ((String) msg.obj).split(":");
						
						// A number already in the list is ignored, keeping the two parallel lists
						// free of duplicates.
						if (telephoneNumber.contains(data[0])){
							break;
						} else {
							telephoneNumber.add(data[0]);
						}
						
						String s = "";
						if (data.length == 1) {
							s = data[0];
						} else {
							for (int i = 1; i < data.length; i++) {
								if (i > 1)
									s += ":";
								s += data[i];
							}
						}

						// telephoneNumber was appended above, so the name lands at the same index
						// as its number.
						contactName.add(s);
						buildContact();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MSG_CONTACTTEXT_COLOR:
					// arg1 carries a packed colour int.
					contactText.setTextColor(msg.arg1);
					break;
				// Reposts itself 5 s later, which drives the switchStatusText rotation; onDestroy
				// removes the pending message to end the loop.
				case MSG_SET_ACTIV:
					updateStatusBar();
					handlerMessage.sendEmptyMessageDelayed(MSG_SET_ACTIV, 5000);
					break;
				// obj is the counter text built by eView's TextWatcher; the counter stays hidden
				// while the message fits on one line.
				case MSG_SET_COUNTER:
					String CounterText = (String) msg.obj;
					
					if (eView.getLineCount() <= 1) {
						Counter.setVisibility(View.GONE);
					} else {
						Counter.setVisibility(View.VISIBLE);
					}
					
					Counter.setText(CounterText);
					break;
				default:
					break;
			}
		}
	};
  
    // ListView adapter
    private MessageListAdapter adapter;

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Intent notificationIntent;
    	//-------------------------------------------------------------------------------
    	// Запуск сервиса если он неактивен
    	//-------------------------------------------------------------------------------
    	if (!ServiceUtils.isServiceRunning(this, "uplay.SMSCenter.Service.SMSService")){
	    	notificationIntent = new Intent("uplay.SMSClient.SMSServiceStart", null, this , SMSServiceStart.class);
	    	sendBroadcast(notificationIntent);
    	}

    	// The view fields used below are read right after this call.
    	super.onCreate(savedInstanceState);

    	// Adds this screen's handler to InternetRequest.statusBarHandlers; onDestroy removes it so
    	// the shared list does not keep a finished screen's handler.
    	InternetRequest.statusBarHandlers.add(handlerMessage);
    	InternetRequest.Init(context);
		
		// The banner goes inside adLayout, whose visibility switchStatusText controls; a click on
		// the layout opens a web page in the browser.
		AdView adView = new AdView(SMSChat.this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
		adLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/"));
				startActivity(browserIntent);
			}
		});
		// The ad request carries the testing flag.
		AdRequest ar = new AdRequest();
		ar.setTesting(true);
		adLayout.addView(adView);
		adView.loadAd(ar);

		// Прсвязываем сервис (если он был остановлен - перезапускаем)
		bindService(new Intent(this, SMSService.class), svcConn, Context.BIND_AUTO_CREATE);
		
    	// Отмечаем сообщения прочитанными
    	ThreadRead tr = new ThreadRead();

    	// Marks the thread read only when Thread_ID holds a number; it is parsed with
    	// Integer.parseInt.
    	if (Thread_ID != null) {
    		if (Thread_ID.length() != 0) {
    			tr.init(this, Integer.parseInt(Thread_ID));
    		}
    	}
    	
    	// Регистрация контекстного меню для поля ввода сообщения 
    	registerForContextMenu(eView);

    	// отслеживаем отправку сообщений в стандартном проиложениии
    	getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, contentObserver);
    	
    	// Dark theme preference: recolours the backgrounds, the list's cache colour hint and the
    	// header and counter text.
    	if (pref.getBoolean("pref_ui_black")) {
    		baseView.setBackgroundColor(Color.BLACK);
    		chatView.setCacheColorHint(Color.BLACK);
    		statusBar.setBackgroundResource(R.drawable.background_bottom_black);
    		findViewById(R.id.relativeLayout2).setBackgroundColor(Color.BLACK);
    		findViewById(R.id.relativeLayout13).setBackgroundResource(R.drawable.background_bootom_black_r);
    		findViewById(R.id.relativeLayout7).setBackgroundResource(R.drawable.background_bootom_black_r);
    		contactCounter.setTextColor(Color.WHITE);
    		ContactPersonName.setTextColor(Color.WHITE);
    		ContactAddress.setTextColor(Color.WHITE);
    		Counter.setTextColor(Color.WHITE);
    	} else {
    		// Without the dark theme the list's cache hint matches the row background colour.
    		chatView.setCacheColorHint(getResources().getColor(R.color.RowBackground));
    	}
    	
		// Чтобы клавиатура не блокировала интерфейс
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	// The submenu items were added by title only, so they are matched by comparing titles with
    	// the same string resources; anything else goes to the default handling.
    	if (item.getTitle().equals(getResources().getString(R.string.smile))){
    		showDialog(SMILE_POPUP);
    	}

    	if (item.getTitle().equals(getResources().getString(R.string.template))){
    		showDialog(TEMPLATE_POPUP);
    	}
    	
    	if (item.getTitle().equals(getResources().getString(R.string.add_contact))){
    		showDialog(CONTACT_POPUP);
    	}        
    	
    	return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    { 
    	super.onCreateContextMenu(menu, v, menuInfo);
    	 
    	// Extra items are added only to the menu of the message field.
    	if (v == eView){
    		
    		// An empty menu is left untouched, so the submenu is added only when the system has
    		// already put its own items in it.
    		if (menu.size() == 0) return;
    		
    		SubMenu pasteMenu = menu.addSubMenu("Вставка объекта");
    		pasteMenu.add(R.string.smile);
    		pasteMenu.add(R.string.template); 
    		pasteMenu.add(R.string.add_contact);
    	}
    }

 // Загрузка аватара абонента
	private void LoadAvatar(String address){
    	// Shows the placeholder first, looks the address up in contacts, retries once with the
    	// leading 8 and +7 forms swapped, and loads the contact photo when one exists; any
    	// exception leaves the placeholder.
    	QuickContactBadge badgeLarge = (QuickContactBadge) findViewById(R.id.quickContactBadge1); 
    	badgeLarge.setImageResource(R.drawable.no_avatar);
    	String number = address;
        
        try {
        	Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        	Cursor curSMS = getContentResolver().query(uri, null, null, null, null);
        	
        	// Second try with the other national form: "8123" becomes "+7123" and "+7123" becomes
        	// "8123".
        	if (!curSMS.moveToFirst()){
        		if (number.charAt(0) == '8') {
        			number = number.replaceFirst("8", "+7");
        		} else if (number.charAt(0) == '+' && number.charAt(1) == '7') {
        			number = number.replaceFirst("\\+7", "8");
        		}
        		uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        		curSMS.close();
        		curSMS = getContentResolver().query(uri, null, null, null, null);	
        	}
        	
        	if (curSMS.moveToFirst()) {
        		long contactId = curSMS.getLong(curSMS.getColumnIndex(PhoneLookup._ID));
        	
        		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        		
        		// A null stream means the contact has no photo, so the placeholder is kept.
        		InputStream input = Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
        		if (input != null){
        			badgeLarge.setImageBitmap(BitmapFactory.decodeStream(input));
        			input.close();
        		} else {
        			badgeLarge.setImageDrawable(getResources().getDrawable(R.drawable.no_avatar));
        		}
        	}else{
        		badgeLarge.setImageDrawable(getResources().getDrawable(R.drawable.no_avatar));
        	}
        	curSMS.close();
            }
            catch(Exception e) {
           //No need to handle    	
            }
        // The badge is tied to the number as last rewritten, so after the retry it opens the
        // contact that the second lookup matched.
        badgeLarge.assignContactFromPhone(number, true);
    }
    
	/**
	 * Rebuilds the recipient chips from contactName as Buttons placed in a RelativeLayout by
	 * absolute margins, starting a new row when the next chip would not fit the display width.
	 * Tapping a chip removes that index from both parallel lists and rebuilds, so the tags always
	 * run 0..n-1.
	 */
	private void buildContact() {
		RelativeLayout view = contactPanel;
		ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);
		
		// All chips are recreated on every call, so the button list is cleared together with the
		// panel.
		view.removeAllViews();
		contact_buttons.clear();

		int row = 0;
		int btnIndx = 1;
		int previousWidth = 0;

		Display display = getWindowManager().getDefaultDisplay();
		// Row wrapping uses the whole display width, not the panel width.
		int displayWidth = display.getWidth();

		for (int i = 0; i < contactName.size(); i++) {
			Button image = new Button(context);
			image.setBackgroundResource(R.drawable.btn_contact);
			image.setMaxLines(1);
			image.setEllipsize(TextUtils.TruncateAt.END);
			image.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minus, 0);

			image.setText(contactName.get(i));
			image.setTag(i);

			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tag holds the chip's position at build time; since every removal
					// triggers a full rebuild, the tag still matches the list index when tapped.
					int index = (Integer) image.getTag();
					contactName.remove(index);
					telephoneNumber.remove(index);
					buildContact();
				}
			});

			image.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) image.getLayoutParams();
			android.view.ViewGroup.LayoutParams scroll_lp = scroll.getLayoutParams();

			Paint mTextPaint = new Paint();
			mTextPaint.setTextSize(image.getTextSize());
			// Chip width is estimated as the measured text width plus 20 px, not read from the
			// laid-out button.
			int width = (int) (mTextPaint.measureText(image.getText().toString()) + 20);

			// Space left on the row is displayWidth - btnIndx*10 - previousWidth - 10. With a 480
			// px display and two 200 px chips placed (btnIndx 3), 480-30-400-10 = 40, so any chip
			// of 30 px or more starts a new row. A chip too wide for an empty row is stretched to
			// full width instead.
			if ((displayWidth - btnIndx * 10 - previousWidth - 10 <= width + 10) & btnIndx == 1) {
				image.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
			} else if (displayWidth - btnIndx * 10 - previousWidth - 10 <= width + 10) {
				row++;
				btnIndx = 1;
				previousWidth = 0;
			}

			// Left margin is (btnIndx-1)*25 + previousWidth and top is row*55 + 15; the second
			// chip after a 150 px first chip sits at left 175, top 15.
			lp.setMargins((btnIndx - 1) * 25 + previousWidth, row * 55 + 15, 0, 0);
			// From the fourth row on, the scroll area is capped at 145 px and scrolls; up to three
			// rows it wraps its content.
			if (row > 2) {
				scroll_lp.height = 145;
			} else {
				scroll_lp.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			view.addView(image);
			
			previousWidth += width;
			btnIndx++;
			
			contact_buttons.add(image);
		}
		view.refreshDrawableState();
		scroll.refreshDrawableState();
		
		// Text still typed in contactText counts as one more recipient: two chips plus typed text
		// shows "3/5". The field is disabled at the cap only while it is empty.
		if (contactText.getText().length() > 0) {
			contactCounter.setText(String.format("%d/5", contactName.size() + 1));
		} else {
			contactCounter.setText(String.format("%d/5", contactName.size()));
			if (contactName.size() >= MAX_CONTACT) {
				contactText.setEnabled(false);
			} else
			contactText.setEnabled(true);
		}
	}

	/**
	 * Opens ContactActivity for more recipients; contactCount tells it how many slots are left,
	 * for example 5 - 2 chips - 1 typed = 2. In SIM mode the extra is not set.
	 */
	private void StartPICK_UP() {
		Intent intent = new Intent(this, ContactActivity.class);
		if (send_mode != 1) { 
			if (contactText.getText().length() > 0) {
				intent.putExtra("contactCount", MAX_CONTACT - contactName.size() - 1); 
			} else {
				intent.putExtra("contactCount", MAX_CONTACT - contactName.size());
			}
			}  
		// The result comes back to onActivityResult under PICK_CONTACT.
		startActivityForResult(intent, PICK_CONTACT);
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Отмечаем сообщения прочитанными
		if (Thread_ID != null) {
			if (Thread_ID.trim().length() > 0) {

				ThreadRead tr = new ThreadRead();
				tr.init(this, Integer.parseInt(Thread_ID));
			}
		}

		// Undoes the registrations made in onCreate, and stops the 5-second status loop before the
		// screen goes away.
		InternetRequest.statusBarHandlers.remove(handlerMessage);
		handlerMessage.removeMessages(MSG_SET_ACTIV);
		getContentResolver().unregisterContentObserver(contentObserver);
		
		// Отключаем сервис
		try {
			// The callback is unregistered before unbinding so the service no longer holds a
			// reference to this screen's callback object.
			smsService.unregisterCallback(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(svcConn);
		
		// закрываем переписку
		setResult(RESULT_OK);
		super.onDestroy();
	}
    /*
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While the text-size panel is open, back only closes it; returning without calling super
    	// keeps the screen open.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (SMSClient.changeMode != -1){
    			findViewById(R.id.relativeLayout006).setVisibility(View.GONE); 
    			statusBar.setVisibility(View.VISIBLE); 
    			SMSClient.changeMode = -1;
    			return false;
    		}
    		// Вернем ID переписки к которой отнасятся черновики
            setResult(-100, new Intent().putExtra("THREAD_ID", Thread_ID));
    		
            // The recipient for a draft is the typed text, or the header address when nothing is
            // typed.
            String phoneNo = contactText.getText().toString();
            if (phoneNo.length() == 0) phoneNo = ContactAddress.getText().toString();
            if (phoneNo.length() == 0) phoneNo = "";
            
            if (phoneNo.equals("") && telephoneNumber.size() == 0) { 
    			telephoneNumber.add(phoneNo);  
            } 
    		if (!phoneNo.equals("")) {
    		telephoneNumber.add(phoneNo);
    		}
    		
    		// Если есть текст в поле ввода сообщения добавляем черновики
    		String tmpStr = new String(eView.getText().toString());
    		tmpStr = tmpStr.trim();

    		// Non-empty text becomes a draft, type 3 being the draft box in the SMS provider: a
    		// new row for each recipient when no draft exists, or an update of the known draftID.
    		// Empty text deletes the existing draft.
    		if (tmpStr.length() > 0) {
    			ContentValues values = new ContentValues();
    			values.put(Sms.TYPE, "3");
    			values.put(Sms.BODY, tmpStr);

    			// Если черновика нет - добавляем, если он есть - обновляем
    			if (draftID == null) {
    				
    				for (int i = 0; i < telephoneNumber.size(); i++) {
    					
    					Cursor c = managedQuery(Uri.parse("content://mms-sms/threadID?recipient="+Uri.encode(telephoneNumber.get(i))), null, null, null, null); 
						if(c!=null){
							if(c.moveToFirst()){ 
								values.put(Sms.THREAD_ID, c.getString(0));
								values.put(Sms.ADDRESS, telephoneNumber.get(i));
								getContentResolver().insert(Uri.parse("content://sms"), values);	
							}
						}
    				}
    				
    			} else
    				getContentResolver().update(Uri.parse("content://sms/conversations/" + Thread_ID), values, "_id=" + draftID, null);
    		} else {
    			// Если поля ввода сообщения пусто, то удалим тгда черновики, ног только есть черновик
    			if (draftID != null && draftID.trim().length() > 0)
    				getContentResolver().delete(Uri.parse("content://mms-sms/conversations/" + Thread_ID), "_id=" + draftID, null);
    		}
        }
        
    	// Reached for every key, including back after the draft work, so the default handling can
    	// close the screen.
    	return super.onKeyDown(keyCode, event);
    }

    /*
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    	super.onActivityResult(reqCode, resultCode, data);

    	if (resultCode == RESULT_OK) {
    		
    		// A non-null result is the recognised speech; the first alternative is inserted at the
    		// cursor before the request code is examined.
    		ArrayList<String> voice = VoiceManager.onActivityResult(reqCode, resultCode, data);
        	if (voice != null){
    			Editable str = eView.getText();
    			String text		= voice.get(0);
    			int len			= text.length();  
    			str.insert(eView.getSelectionStart(), text, 0, len);
    		}	
    	}    	

    	switch (reqCode) {
    		// The user picked a contact to paste into the message: its display name and all its
    		// phones, emails, IM handles, websites and postal addresses are gathered into two
    		// parallel lists of labels and values and offered in a dialog.
    		case (PICK_CONTACT_DATA) :
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = 
					managedQuery(contactData, null, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						ArrayList<String> listData = new ArrayList<String>();
						ArrayList<String> listLabel = new ArrayList<String>();
						String lookup = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
						listData.add(lookup);
						listLabel.add("Полное имя");
						Long ID = c.getLong(c.getColumnIndex(Contacts._ID));
						// uris, selections and the case numbers in the switch below are parallel:
						// index 0 phones, 1 emails, 2 IM, 3 website, 4 postal address; the three
						// Data rows are told apart by the MIME type clause.
						Uri[] uris = {
							Phone.CONTENT_URI, 
							Email.CONTENT_URI,
							Data.CONTENT_URI, Data.CONTENT_URI, Data.CONTENT_URI,
						};
						String[] selections = {
							"",
							"",
							"and("+Data.MIMETYPE+" = '"+Im.CONTENT_ITEM_TYPE+"')",		
							"and("+Data.MIMETYPE+" = '" + Website.CONTENT_ITEM_TYPE + "')",
							"and("+Data.MIMETYPE+" = '" + StructuredPostal.CONTENT_ITEM_TYPE + "')",
						};
						for (int i = 0; i < uris.length; i++) {
							// Phone.CONTACT_ID names the contact_id column present on every
							// Data-backed URI, so one clause works for all five queries.
							c = managedQuery(uris[i],null,"("+Phone.CONTACT_ID+" = "+ID+")"+selections[i],null,null);															
							if (c.moveToFirst()) 
								for (int idx = 0; idx < c.getCount(); idx++) {	
									// DATA1 holds the value and DATA2 the type code for each kind
									// of row.
									String name = c.getString(c.getColumnIndex(Data.DATA1));
									int type = c.getInt(c.getColumnIndex(Data.DATA2));
									if (name != null && name.length() > 0) {
										listData.add(name);
										switch (i) {
											case 0:
												listLabel.add(PhoneData.getType(type));
												break;
											case 1:
												listLabel.add(EmailData.getType(type));
												break;
											case 2: 
												// For IM rows the protocol code is read from DATA5
												// and parsed as a number; a non-numeric value gets
												// an empty label.
												String label = c.getString(c.getColumnIndex(Data.DATA5));
												if (label != null) {
													try {
														listLabel.add(ImData.getType(Integer.parseInt(label)));
													} catch (Exception e) {
														listLabel.add("");
													}
												}
												break;
											case 3:
												listLabel.add("Веб-сайт");
												break;
											case 4:
												listLabel.add("Адрес");
												break;
											default:
												listLabel.add("???");
										}
									}
									c.moveToNext();
								}
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						
						ContactAddSimpleAdapter contact_pick_data = new ContactAddSimpleAdapter(this, listLabel, listData);
						
						builder.setAdapter(contact_pick_data, null);
						builder.setTitle("Данные контакта");
						builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {  
								Editable str	= eView.getText();
								// listSelection is the text chosen in the dialog's list; OK
								// inserts it at the message cursor.
								String text	= contact_pick_data.listSelection.toString();
								int len		= text.length();  
								str.insert(eView.getSelectionStart(), text, 0, len);
							}
						});
						builder.setNegativeButton(getResources().getString(android.R.string.no), null);
						builder.show();
					}
				}
			}
			break;
    		
    		// ContactActivity returns parallel "name" and "phone" lists; numbers already chosen
    		// are skipped so the recipient lists stay unique.
    		case PICK_CONTACT:
		    	if (resultCode == android.app.Activity.RESULT_OK) {
		    		ArrayList<String> name = data.getStringArrayListExtra("name");
		    		ArrayList<String> phone = data.getStringArrayListExtra("phone");
		    		
		    		for (int i = 0; i < phone.size(); i++){
		    			if (!telephoneNumber.contains(phone.get(i))) {
		    				contactName.add(name.get(i));
		    				telephoneNumber.add(phone.get(i));
		    			} else 
		    				continue;
		    		}
		    		
		        	buildContact();
		      }
		      break;
		}
    }

    /**
     * Redraws the channel icon and status text: the offline check forces InternetRequest.active
     * off, the internet modes then either start a server check or show account errors, and SIM
     * mode overrides everything with the SIM text.
     */
    public void updateStatusBar() {
		String send = pref.getString("Send type");
		String[] StrMode = getResources().getStringArray(R.array.send_type);
		// Local copy of the mode read fresh from preferences; an unknown or missing preference
		// string gives 0, the internet channel.
		int send_mode = 0;

		for (int i = 0; i < StrMode.length; i++) {
			if (StrMode[i].equals(send)) {
				send_mode = i;
				break;
			}
		}

		if (!InternetRequest.isOnline(getBaseContext()))
			InternetRequest.active = false;

		// Internet-only and auto modes both depend on the server state.
		if (send_mode == AUTO_CHANNEL | send_mode == TCP_CHANNEL) {

			if (!InternetRequest.active) {

				// Starts a new server check whenever the account is not active; the result is not
				// awaited here.
				InternetRequest.CheckServer(getBaseContext(), new Handler());

				// 0 is TCP_CHANNEL; in auto mode with no server the SIM text and icon are shown.
				if (send_mode == 0) {
					accImage.setImageResource(R.drawable.send_inet);
				} else {
					accInfo.setText(getString(R.string.thru_sim));
					accImage.setImageResource(R.drawable.send_gsm);
				}
			} else {

				if (send_mode == 0)
					accImage.setImageResource(R.drawable.send_inet);
				else
					accImage.setImageResource(R.drawable.send_auto);

				// Known error strings from the server map to a register prompt or a
				// blocked-account message; any other error keeps the previous text, only turned
				// red.
				if (InternetRequest.status.equals("ERROR")) {
					if (InternetRequest.info.equals("Bad Auth") | InternetRequest.info.equals("Accaunt INACTIVE") | InternetRequest.info.equals("Bad deviceID")) {
					
						accInfo.setText("Зарегистрируйтесь!");

					}
					if (InternetRequest.info.equals("Accaunt BLOCKED"))
						accInfo.setText("Аккаунт заблокирован!");
					accInfo.setTextColor(getResources().getColor(R.color.Badtext));

				} else {
					switchStatusText();
				}
			}
		}

		// SIM mode (1) replaces whatever the branches above set.
		if (send_mode == 1) {
	    	 accInfo.setText(getString(R.string.thru_sim));
	    	 accImage.setImageResource(R.drawable.send_gsm);
			accInfo.setTextColor(getResources().getColor(R.color.ContactText));
		}
	}
    
    /*
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
    	// Marks the thread read again on leaving, then saves list position, draft text and status
    	// text for onResume.
    	SMSClient.isRunning = false;
    	
    	// Отмечаем сообщения прочитанными
    	if (Thread_ID != null) {
	    	if (Thread_ID.length() != 0) {
		    	ThreadRead tr = new ThreadRead();
		    	tr.init(this, Integer.parseInt(Thread_ID));
	    	}
    	}
        
        // Сохраняем позицию списка при переключении темы (сохранение SMS)
    	scrollPosition = chatView.getFirstVisiblePosition();
		// Draft text is saved under "message" + Thread_ID, for example "message42"; for a new
		// message the key is "message" followed by the empty Thread_ID.
		SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
    	e.putString("message" + Thread_ID, eView.getText().toString()).commit();
    	
    	
    	// The status text and server address are saved to preferences so onResume can restore
    	// them.
    	pref.setString("tmpStatus", accInfo.getText().toString());
    	pref.setString("tmpSRV", InternetRequest.BASEADDRESS);
    	
		super.onPause();
    }

    /*
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {

    	// Restores the status text and server address written in onPause.
    	accInfo.setText(pref.getString("tmpStatus"));
    	InternetRequest.BASEADDRESS = pref.getString("tmpSRV");
    	
    	// onActivityResult runs before onResume, so after voice input the recognised text is
    	// already in the field and restoring the saved text would replace it.
    	if (!isVoice)    	
			eView.setText(getPreferences(MODE_PRIVATE).getString("message" + Thread_ID, ""));
    	else
    		isVoice = false;

		// Поиск сервера в online
		InternetRequest.CheckServer(getBaseContext(), handler);
		
		
		if (pref.getBoolean(R.string.pref_show_statusbar)){
			// Status bar height is 25 dp converted to pixels: at density 1.5 that is 37 px; with
			// the preference off the bar gets height 0.
			statusBar.getLayoutParams().height = (int) (25 * getResources().getDisplayMetrics().density);
		} else {
			statusBar.getLayoutParams().height = 0;			
		}

    	// changeMode -1 is the normal view; any other value shows the settings panel instead of
    	// the status bar, and mode 2 is the text-size slider.
    	if (SMSClient.changeMode == -1){ 
    		findViewById(R.id.relativeLayout006).setVisibility(View.GONE); 
    		statusBar.setVisibility(View.VISIBLE); 
    	} else {
    		findViewById(R.id.relativeLayout006).setVisibility(View.VISIBLE); 
    		statusBar.setVisibility(View.INVISIBLE);
    	 
    		switch (SMSClient.changeMode) {
				case 2:
		    		// The key must match the one onProgressChanged writes.
		    		textSize.setProgress(pref.getInt("2131230740_progress"));
				break;
			}
    	}
		// Прокрутка по последнему сообщению
		if (scrollPosition != 0) chatView.setSelection(scrollPosition);
		
        SMSClient.isRunning = true;
 
		// Immediate redraw so the status does not wait for the next 5-second tick.
		updateStatusBar();
		
    	super.onResume();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat_mmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * One row for the smiley dialog's SimpleAdapter; the keys must match strKeys in
	 * onCreateDialog.
	 */
	public static Map<String, Object> createIconDetailListItemMap(int intIcon, CharSequence strLabel, CharSequence strShortcut) {
		Map<String, Object> objRow = new HashMap<String, Object>();

		objRow.put("icon", intIcon);
		objRow.put("label", strLabel);
		objRow.put("shortcut", strShortcut);

		return objRow;
	}

    /**
     * Request codes for startActivityForResult: PICK_CONTACT_DATA pastes contact details into the
     * text, PICK_CONTACT adds recipients.
     */
    public static final int PICK_CONTACT_DATA = 1;
	public static final int PICK_CONTACT = 56644;

	/**
	 * The four smiley arrays are parallel, with index i describing one smiley; the dialog loop
	 * runs over _intSmileyEmoticons.length and indexes the others with it, so all must keep the
	 * same length, 17.
	 */
	public static String[] _regSmileyEmotion={"O\\:\\-\\)","\\:\\-\\)","\\:\\-\\(","\\;\\-\\)","\\:\\-P","\\=\\-O","\\:\\-\\*","\\:O","B\\-\\)","\\:\\-$"
		,"\\:\\-!","\\:\\-\\[","\\:\\-\\\\\\\\","\\:\\'\\(","\\:\\-X","\\:\\-D","o_O"}; 

	public static int[] _intSmileyEmoticons={
		R.drawable.emo_im_angel
		,R.drawable.emo_im_happy 
		,R.drawable.emo_im_sad 
		,R.drawable.emo_im_winking  
		,R.drawable.emo_im_tongue_sticking_out
		,R.drawable.emo_im_surprised
		,R.drawable.emo_im_kissing
		,R.drawable.emo_im_yelling
		,R.drawable.emo_im_cool
		,R.drawable.emo_im_money_mouth
		,R.drawable.emo_im_foot_in_mouth
		,R.drawable.emo_im_embarrassed
		,R.drawable.emo_im_undecided
		,R.drawable.emo_im_crying
		,R.drawable.emo_im_lips_are_sealed
		,R.drawable.emo_im_laughing
		,R.drawable.emo_im_wtf
	};

	public static String[] _strEmoticonLabels={
		 "Ангел"
		 ,"Улыбка" 
		 ,"Печаль"
		 ,"Подмигивание"
		 ,"Показать язык"
		 ,"Удивление"
		 ,"Поцелуй"
		 ,"Крик"
		 ,"Здорово" 
		 ,"Деньги"
		 ,"Мне неловко" 
		 ,"Растерянный"
		 ,"Сомнение"
		 ,"Плач"
		 ,"Ничего не скажу"
		 ,"Смех"
		 ,"Озадаченный"
	};

	public static String[] _strShortcuts={
		 "O:-)"
		 ,":-)" 
		 ,":-("
		 ,";-)"
		 ,":-P"
		 ,"=-O"
		 ,":-*"
		 ,":O"
		 ,"B-)" 
		 ,":-$"
		 ,":-!" 
		 ,":-["
		 ,":-\\"
		 ,":'("
		 ,":-X"
		 ,":-D"
		 ,"o_O"
	};

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //este metodo se activa cuando se hace click en una opcion del menu.
        switch (item.getItemId()) {
            // Menu ids map to the same dialogs as the context menu and toolbar.
            case R.id.cancel:
            	this.finish();

                return true;
            case R.id.template:
				showDialog(TEMPLATE_POPUP);
			return true;
            case R.id.smile:
				showDialog(SMILE_POPUP);

				return true; 
            case R.id.add_contact:
            	showDialog(CONTACT_POPUP);

        		return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/*
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showing of a dialog that onCreateDialog returned.
		switch (id) {
			case TEMPLATE_POPUP:
				try {

					// The template file is the app-private file "template", one template per line.
					InputStream in = openFileInput("template");

					InputStreamReader sr = new InputStreamReader(in);
					BufferedReader reader = new BufferedReader(sr);

					String str;

					try {
						while ((str = reader.readLine()) != null) {
							popupItems.add(str);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					mItem = new String[popupItems.size()];

					for (int i = 0; i < popupItems.size(); i++) {
						// Вставляем название из нашего массива на позицию i
						mItem[i] = new String(popupItems.get(i));
					}

					ListView lv = new ListView(context);
					ArrayAdapter<String> stringAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, mItem);
					lv.setAdapter(stringAdapter);

					dialog.setTitle("Шаблоны");
					dialog.setContentView(lv);

					AlertDialog.Builder templateBuilder = new AlertDialog.Builder(this);
					templateBuilder.setTitle("Шаблоны");

					templateBuilder.setItems(mItem, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Editable str	= eView.getText();
							String text		= popupItems.get(which);
							int len			= text.length();  
							str.insert(eView.getSelectionStart(), text, 0, len);
						}
					});

					templateBuilder.show();

				} catch (FileNotFoundException fnf) {
				}
				break;
				case CONNECTION_TYPE:

					RadioButton bTCP = (RadioButton) dialog.findViewById(R.id.radioButton1);
					RadioButton bGSM = (RadioButton) dialog.findViewById(R.id.radioButton2);
					RadioButton bAUTO = (RadioButton) dialog.findViewById(R.id.radioButton3);

					// The connection dialog is created once and reused, so its radio buttons are
					// reset here to match the current send_mode each time it is shown.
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
		}
	}

	/*
	 * @see android.app.Activity#onCreateDialog(int)
	 */
  @Override
  protected Dialog onCreateDialog(int id) {
    // Returning null means no dialog is kept for that id, so the next showDialog with the same id
    // calls this method again; the template and contact cases rely on that to rebuild fresh each
    // time.
    switch(id) {
      case TEMPLATE_POPUP:
			// Cleared first because the click handler indexes popupItems, which must line up with
			// mItem.
			popupItems.clear();
	  
        try {
			
			InputStream in = openFileInput("template");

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
			// mItem holds the same lines as popupItems in the same order; the dialog shows mItem
			// and the click reads popupItems[which].
			mItem = new String[popupItems.size()];

			for (int i = 0; i < popupItems.size(); i++) {
				// Вставляем название из нашего массива на позицию i
				mItem[i] = new String(popupItems.get(i));
			}
	        AlertDialog.Builder templateBuilder = new AlertDialog.Builder(this);  
	        templateBuilder.setTitle("Шаблоны");
	        
	        templateBuilder.setItems(mItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Editable str	= eView.getText();
							String text		= popupItems.get(which);
							int len			= text.length();  
							str.insert(eView.getSelectionStart(), text, 0, len);
						}
					});

	        // The builder's dialog is shown directly and null returned, so the file is read again
	        // on every request.
	        templateBuilder.show();
	        return null;
        
      } catch (FileNotFoundException fnf) {
		// Without a template file nothing is shown.
		return null;
        
      }
      case SMILE_POPUP:
          // This dialog is returned, so it is built once and reused.
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle("Вставить смайлик");
          List<Map<String, Object>> objRows = new ArrayList<Map<String, Object>>();

          for (int intCounter = 0; intCounter < _intSmileyEmoticons.length; intCounter++) {
              objRows.add(
                  createIconDetailListItemMap(
                      _intSmileyEmoticons[intCounter],
                      _strEmoticonLabels[intCounter], 
                      _strShortcuts[intCounter])
                  );
          }

          String[] strKeys = { "icon", "label", "shortcut" };

          SimpleAdapter objEmoticonList = new SimpleAdapter(
                  this, 
                  objRows,
                  R.layout.smile,
                  strKeys, 
                  new int[] {
                      R.id.icon_smiley, 
                      R.id.text_smiley_label, 
                      R.id.text_smiley_shortcut
                  });

          // which is the row index, so _strShortcuts[which] is the text of the tapped smiley,
          // inserted at the message cursor.
          builder.setAdapter(objEmoticonList, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                Editable str	= eView.getText();
    			String text		= _strShortcuts[which];
    			int len			=text.length();  
    			str.insert(eView.getSelectionStart(), text, 0, len);
              }
          });
                
          return builder.create();

    case CONTACT_POPUP:
        // Выбор контакта для вставки его данных в сообщение
        Intent pickIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
        // No dialog here: the contact chooser opens, and its result arrives in onActivityResult
        // under PICK_CONTACT_DATA.
        startActivityForResult(Intent.createChooser(pickIntent, ""), PICK_CONTACT_DATA);

        return null;
          
    case CONNECTION_TYPE:

        AlertDialog.Builder connectionBuilder = new AlertDialog.Builder(this);
        connectionBuilder.setTitle("Метод отправки сообщений");

        // The chosen mode is stored as the text at its index in this array, the form InitViews and
        // updateStatusBar read back.
        String[] StrMode = getResources().getStringArray(R.array.send_type);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.connection_type, null);
		
		// Прозрачный фон для RadioButton
		layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
        RadioButton bTCP = (RadioButton) layout.findViewById(R.id.radioButton1);
        RadioButton bGSM = (RadioButton) layout.findViewById(R.id.radioButton2);
        RadioButton bAUTO = (RadioButton) layout.findViewById(R.id.radioButton3);
        // Добавляем нажатие на текст
		View view2 = layout.findViewById(R.id.relativeLayout2);
		view2.setBackgroundColor(getResources().getColor(android.R.color.background_light));
		
		View view3 = layout.findViewById(R.id.relativeLayout3);
		view3.setBackgroundColor(getResources().getColor(android.R.color.background_light));
		
		View view4 = layout.findViewById(R.id.relativeLayout4);
		view4.setBackgroundColor(getResources().getColor(android.R.color.background_light));
		
        // Preselects the current channel; onPrepareDialog repeats this on every later showing.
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
        
        // Tapping a radio button applies the mode immediately: it checks the recipient limit,
        // saves the preference, updates send_mode, the toolbar icon and the counter, refreshes the
        // status bars and closes the dialog.
        View.OnClickListener modeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int mode = 0;
				
				// radioButton1, 2 and 3 map to TCP, GSM and AUTO; this order must match the
				// layout.
				switch(v.getId()) {
					case R.id.radioButton1:
						mode = TCP_CHANNEL;
					break;
					case R.id.radioButton2:
						mode = GSM_CHANNEL;
					break;
					case R.id.radioButton3:
						mode = AUTO_CHANNEL;
					break;
				}

				// The internet channels refuse more than MAX_CONTACT recipients; with six or more
				// the mode is not changed.
				if (mode != GSM_CHANNEL && contactName.size() > MAX_CONTACT) {
						Dialogs.YesDialog(SMSChat.this, "Внимание.", "Через интернет невозможно отправить СМС более чем " + String.valueOf(MAX_CONTACT) + " абонентам.", null, -1);
						SMSChat.this.dismissDialog(CONNECTION_TYPE); // need to use here activity's dismiss
				} else {
						// The preference stores the mode's text, not its number.
						pref.setString("Send type", StrMode[mode]);
						SMSChat.send_mode = mode;
						
						switch (SMSChat.send_mode) {
							case 0:
								toolChanel.setImageResource(R.drawable.tool_chanel_i);
								contactCounter.setVisibility(View.VISIBLE);
							break;
							case 1:
								toolChanel.setImageResource(R.drawable.tool_chanel_s);
								contactCounter.setVisibility(View.INVISIBLE);
							break;
							case 2:
								toolChanel.setImageResource(R.drawable.tool_chanel_a);
								contactCounter.setVisibility(View.VISIBLE);
							break;

						}
						
						// refreshStatusBars tells the registered status-bar handlers to redraw
						// after the channel change.
						InternetRequest.refreshStatusBars();
						SMSChat.this.dismissDialog(CONNECTION_TYPE); // need to use here activity's dismiss
				}				
			}
		};
		
		// Клик по текстовой панели
		View.OnClickListener layoutClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				int mode = 0;
				
				// The text rows map to modes in the same way: relativeLayout2 TCP, relativeLayout3
				// GSM, relativeLayout4 AUTO.
				switch(v.getId()) {
					case R.id.relativeLayout4:
						mode = AUTO_CHANNEL;
					break;
					case R.id.relativeLayout3:
						mode = GSM_CHANNEL;
					break;
					case R.id.relativeLayout2:
						mode = TCP_CHANNEL;
					break;
				}

				if (mode != GSM_CHANNEL && contactName.size() > MAX_CONTACT) {
						Dialogs.YesDialog(SMSChat.this, "Внимание.", "Через интернет невозможно отправить СМС более чем " + String.valueOf(MAX_CONTACT) + " абонентам.", null, -1);
						SMSChat.this.dismissDialog(CONNECTION_TYPE); // need to use here activity's dismiss
				} else {
						pref.setString("Send type", StrMode[mode]);
						SMSChat.send_mode = mode;
						
						switch (SMSChat.send_mode) {
							case 0:
								toolChanel.setImageResource(R.drawable.tool_chanel_i);
								contactCounter.setVisibility(View.VISIBLE);
							break;
							case 1:
								toolChanel.setImageResource(R.drawable.tool_chanel_s);
								contactCounter.setVisibility(View.INVISIBLE);
							break;
							case 2:
								toolChanel.setImageResource(R.drawable.tool_chanel_a);
								contactCounter.setVisibility(View.VISIBLE);
							break;
						}
						
						InternetRequest.refreshStatusBars();
						SMSChat.this.dismissDialog(CONNECTION_TYPE); // need to use here activity's dismiss
				}				
			}
		};
		
		view2.setOnClickListener(layoutClickListener);
		view3.setOnClickListener(layoutClickListener);
		view4.setOnClickListener(layoutClickListener);
        
				 
        bTCP.setOnClickListener(modeClickListener);
        bGSM.setOnClickListener(modeClickListener);
        bAUTO.setOnClickListener(modeClickListener);
        
        connectionBuilder.setView(layout);
        connectionBuilder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int mode = 0;
				// OK applies whichever radio button is checked; with none checked the mode is 0,
				// the internet channel.
				if (bTCP.isChecked()) {
					mode = TCP_CHANNEL;
				}				
				if (bGSM.isChecked()) {
					mode = GSM_CHANNEL;
				}
				if (bAUTO.isChecked()) {
					mode = AUTO_CHANNEL;
				}
					  
				  pref.setString("Send type", StrMode[mode]);
		    	  SMSChat.send_mode = mode;

		    	  switch (SMSChat.send_mode) {
					case 0:
						toolChanel.setImageResource(R.drawable.tool_chanel_i);
						contactCounter.setVisibility(View.VISIBLE);
						break;
					case 1:
						toolChanel.setImageResource(R.drawable.tool_chanel_s);
						contactCounter.setVisibility(View.INVISIBLE);
						break;
					case 2:
						toolChanel.setImageResource(R.drawable.tool_chanel_a);
						contactCounter.setVisibility(View.VISIBLE);
						break;
					
				}
		    	  InternetRequest.refreshStatusBars();
			}
		});

        Dialog dialog = connectionBuilder.create();

        return dialog;

   	case ERROR_SHOT_MESSAGE:
   		// Shown directly and null returned, so it appears afresh each time.
   		Dialogs.YesDialog(this, "Внимание!", "Нельзя отправлять SMS на короткие номера через интернет.", null, -1);
   		
   		return null;
    }
    return null;
  }


    private int getThreadType() {
		return 0;
	}

	public static long findThreadIdFromAddress(Context context, String address) {
		if (address == null) {
			return 0;
		}
	
		Uri THREAD_ID_CONTENT_URI = Uri.parse("content://mms-sms/threadID");
		final String THREAD_RECIPIENT_QUERY = "recipient";
		Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
		uriBuilder.appendQueryParameter(THREAD_RECIPIENT_QUERY, address);
	
		long threadId = 0;
		// The recipient goes in as a query parameter, so Uri.Builder encodes it.
		Cursor cursor = context.getContentResolver().query(uriBuilder.build(), new String[] { "_id" }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					threadId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return threadId;
	}

	/**
	 * Long.parseLong throws on an empty Thread_ID, so callers need a resolved thread; the list
	 * item handlers that use it only run once an adapter exists.
	 */
	private Uri getThreadUri() {
		return ContentUris.withAppendedId(android.provider.Telephony.Threads.CONTENT_URI, Long.parseLong(Thread_ID));
	}

	public class Observer extends ContentObserver {
		public Observer(Handler handler) {
			super(handler);
		}
		
		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			// Exceptions such as a null adapter for a new message are swallowed.
			try {
				// refresh your views here
				adapter.notifyDataSetChanged();
				chatView.setSelection(Integer.MAX_VALUE);
			} catch (Exception e) {

			}
			super.onChange(selfChange);

		}
	}

	/**
	 * Built with the main-thread handler so onChange runs on the UI thread.
	 */
	private Observer contentObserver = new Observer(handler);

	//----------------------------------------------------------------------------------------------
	// Initialize views
	//----------------------------------------------------------------------------------------------
	@Override
	public void InitViews(){

    	// The QuickAction items are created once and reused by every popup; sendtypeAction and
    	// flashAction get their icons when the popup opens, since they depend on the current
    	// state.
    	sendtypeAction = new ActionItem();
   
    	voiceAction = new ActionItem();
    	voiceAction.setIcon(getResources().getDrawable(R.drawable.quick_voice)); 

    	smileAction = new ActionItem();
    	smileAction.setIcon(getResources().getDrawable(R.drawable.quick_smile));
    	
    	flashAction = new ActionItem();
    	
    	templateAction = new ActionItem();
    	templateAction.setIcon(getResources().getDrawable(R.drawable.quick_template));
    	
        send_type 	= (ImageButton) findViewById(R.id.send_type);

    	eView 		= (EditText) findViewById(R.id.editText1);
		accInfo 	= (TextView) findViewById(R.id.accInfo);
		accImage 	= (ImageView) findViewById(R.id.imageView2);
		textSize 	= (SeekBar) findViewById(R.id.seekBar1);
		seekClose	= (ImageButton) findViewById(R.id.button002);
		Counter		= (TextView) findViewById(R.id.Counter);
		
		contactButton 		= (ImageButton) findViewById(R.id.button1);
    	chatView 			= (ListView) findViewById(R.id.listView1);
		AddContactView 		= findViewById(R.id.relativeLayout4);
		ContactInfoView 	= findViewById(R.id.relativeLayout6);
		ContactPersonName	= (TextView) findViewById(R.id.textView3);
		ContactAddress		= (TextView) findViewById(R.id.textView4);
		sendButton 			= (ImageButton) findViewById(R.id.button2);
		callButton			= (ImageButton) findViewById(R.id.call_contact);
		statusBar			= findViewById(R.id.RelativeLayout01);

		toolSmile		= (ImageView) findViewById(R.id.toolSmile);
		toolChanel		= (ImageView) findViewById(R.id.toolChanel);
		toolFlash		= (ImageView) findViewById(R.id.toolFlash);
		contactCounter	= (TextView) findViewById(R.id.contactCounter);
		contactPanel    = (RelativeLayout) findViewById(R.id.contacts);
		
		// Maps the stored channel text to its index in R.array.send_type; no match leaves 0, the
		// internet channel.
		send=pref.getString("Send type");
		
		String[] StrMode=getResources().getStringArray(R.array.send_type); 
		 send_mode=0;
		for(int i=0; i<StrMode.length;i++){
			if (StrMode[i].equals(send)) {
				
				send_mode=i;
				break;
			}
		}
		 switch (send_mode) {
		case 0:

		    toolChanel.setImageResource(R.drawable.tool_chanel_i);
			contactCounter.setVisibility(View.VISIBLE);
			
			break;
		case 1:

		    toolChanel.setImageResource(R.drawable.tool_chanel_s);
			contactCounter.setVisibility(View.INVISIBLE);
			
			break;
		case 2:
			
		    toolChanel.setImageResource(R.drawable.tool_chanel_a);
			contactCounter.setVisibility(View.VISIBLE);
		    
			break;
	
		}
		
		
				
		toolTemplate	= (ImageView) findViewById(R.id.toolTemplate);
		toolVoice		= (ImageView) findViewById(R.id.toolVoice);
		
		contactText		= (AutoCompleteTextView) findViewById(R.id.editText2);
	}
 
	/**
	 * Blocks the calling thread, checking waitAnswer every 200 ms, until the flag is false; when
	 * it is already false the method returns at once.
	 */
	public static void wasteMyTime() {
		Random random = new Random();

		while (waitAnswer) {
			random.nextGaussian();

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// Отправка СМС через сервер
	//----------------------------------------------------------------------------------------------
	public boolean Send_m(String message, String phoneNo, boolean isFlash) {

		// A fresh 20-character alphanumeric string is generated for each request and sent as the
		// string parameter.
		String secret = new String(RandomStringUtils.randomAlphanumeric(20));
		// The secret parameter is the SHA-1 of that random string followed by
		// const_string.Secret_A(), so it changes with every request.
		String text = secret + const_string.Secret_A();
		String string = null;

		try {
			string = AeSimpleSHA1.SHA1(text);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
		
		// The message is URL-encoded, XOR-combined with the random string, Base64-encoded and
		// URL-encoded again so it can travel in the query string.
		byte[] messageXOR = const_string.buildXOR(URLEncoder.encode(message), secret);
		String message64 = const_string.encodeBase64(messageXOR,
				messageXOR.length);

		message64 = URLEncoder.encode(message64);

		// The phone number goes through the same XOR and Base64 steps but without the first URL
		// encoding.
		byte[] phoneXOR = const_string.buildXOR(phoneNo, secret);
		String phone64 = const_string
				.encodeBase64(phoneXOR, phoneXOR.length);

		phone64 = URLEncoder.encode(phone64);

		String deviceId = InternetRequest.deviceId_A();

		xml_upaysms request = new xml_upaysms();

		// The flash variant differs only by the extra kind=7 parameter.
		if (isFlash) {
			request.URL = "?operation=send&msg=" + message64
					+ "&unums=" + phone64 + "&deviceid=" + deviceId
					+ "&kind=7" + "&string=" + secret + "&secret="
					+ string; 						
		}else{
			request.URL = "?operation=send&msg=" + message64
					+ "&unums=" + phone64 + "&deviceid=" + deviceId
					+ "&string=" + secret + "&secret="
					+ string; 
		}
		
		request.runNoSecret(); 
		// Only a status of "OK" counts as success; on any other status the server's info text is
		// logged and false returned.
		if (request.getValue("status").equals("OK")) {
			return true;
		}
		Log.i("SPAMFILTER TEST", request.getValue("info"));
		return false;

	}

	@Override
	public void InitHandlers() {
		
		//----------------------------------------------------------------------------------------------
		// Выбор сообщения из архива
		//----------------------------------------------------------------------------------------------
		chatView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The tapped row's position is applied to the adapter's cursor, which is then read
			// through ColumnsMap.
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(pos);
				ColumnsMap mColumnsMap = new ColumnsMap(cursor);

				// Get message details
				long msgBox = cursor.getLong(mColumnsMap.mColumnSmsType);

				final String type = cursor.getString(mColumnsMap.mColumnMsgType);
				final String _id = cursor.getString(mColumnsMap.mColumnMsgId);

				// A failed SMS is offered for resending; MMS cannot be resent, and any other row
				// gets its own click handling.
				if (msgBox == Sms.MESSAGE_TYPE_FAILED) {
					if ("sms".equals(type)) {
						Dialogs.YesNoDialog(context, "Отправка", "Отправить сообщение заново?",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,int arg1) {
										// The failed row is deleted before sending again, so the
										// resent message replaces it rather than appearing twice.
										getContentResolver().delete(getThreadUri(), "_id=" + _id, null);
										
										try {
											smsService.Send(cursor.getString(mColumnsMap.mColumnSmsBody), cursor.getString(mColumnsMap.mColumnSmsAddress), send_mode, false);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								}, -1);
					
					} else {
						Dialogs.YesDialog(context, "Внимание", "Отправка ММС сообщений не поддерживается", null, -1);
					}
					
				}
				else {
					// Normal rows handle the click themselves.
					MessageListItem mli = (MessageListItem) view;
					mli.onMessageListItemClick();
				}
			}
		});

		//----------------------------------------------------------------------------------------------
		// Long Click
		//----------------------------------------------------------------------------------------------
		chatView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Builds the message options menu; a failed message gets an extra first entry for
			// resending.
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos, long id) {
				Cursor cursor = adapter.getCursor();
				cursor.moveToPosition(pos);
				ColumnsMap mColumnsMap = new ColumnsMap(cursor);
				
				final String type = cursor.getString(mColumnsMap.mColumnMsgType);
				final String _id = cursor.getString(mColumnsMap.mColumnMsgId);
				final long msgBox = cursor.getLong(mColumnsMap.mColumnSmsType);
				final int locked = cursor.getInt(mColumnsMap.mColumnSmsLocked);
				
				String[] items; 
				
				//Если это исходящие ошибка
				if (msgBox == Sms.MESSAGE_TYPE_FAILED) {
					items = new String[] { "Отправить заново", "Блокировка", "Копировать текст", "В шаблоны", "Переслать", "Удалить", "Посмотреть детали" };
				} else {
					items = new String[] { "Блокировка", "Копировать текст", "В шаблоны", "Переслать", "Удалить", "Посмотреть детали" };	
				}
				
				AlertDialog.Builder contextBuilder = new AlertDialog.Builder(context);
				contextBuilder.setTitle("Опции сообщения");

				contextBuilder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Shifts the index so both menus share one switch: on a failed message,
						// "Отправить заново" at 0 becomes -1 and "Блокировка" at 1 becomes 0, the
						// same case as on a normal message.
						if (msgBox == Sms.MESSAGE_TYPE_FAILED)
							which = which - 1;
						
						switch (which) {
							case -1:
								
								if ("sms".equals(type)) {
									getContentResolver().delete(getThreadUri(), "_id=" + _id, null);

									try {
										smsService.Send(cursor.getString(mColumnsMap.mColumnSmsBody), cursor.getString(mColumnsMap.mColumnSmsAddress), send_mode, false);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								} else {
									Dialogs.YesDialog(context, "Внимание","Отправка ММС сообщений не поддерживается", null, -1);
								}
								break;
								
							case 0:
								ContentValues values = new ContentValues();
								
								// Toggles the locked column between 0 and 1.
								if (locked == 0)
									values.put("locked", 1);
								else 
									values.put("locked", 0);
									getContentResolver().update(getThreadUri(), values, "_id=" + _id, null);
								break;
								
							case 1:
								ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);

								if ("sms".equals(type)) {
									// A cursor position past the end is moved back to the last row
									// before reading the body.
									if (cursor.getPosition() >= cursor.getCount())
										cursor.moveToLast();
									clipboard.setText(cursor.getString(mColumnsMap.mColumnSmsBody));
								}

								break;
							case 2:
								if ("sms".equals(type)) {
									TemplateAdapter templateAdapter = new TemplateAdapter(context);
									// Copies the message body into the templates.
									templateAdapter.AddData(cursor.getString(mColumnsMap.mColumnSmsBody), -1);
								}

								break;
							case 3:
								if ("sms".equals(type)) {
									// Forwarding opens a new instance of this screen with an empty
									// smsto: address and the body in the MESSAGE extra, which the
									// new-message branch of onServiceConnected reads.
									Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
									intent.setClass(context, SMSChat.class);

									intent.putExtra("MESSAGE", cursor.getString(mColumnsMap.mColumnSmsBody));

									startActivity(intent);
								}

								break;
							case 4:
								Dialogs.YesNoDialog(context, "Удаление",
										"Вы действительно хотите удалить это сообщение?",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Locked messages need a second confirmation before
												// deletion.
												if (locked != 0) {
													Dialogs.YesNoDialog(context, "Удаление", "Удалить заблокированное сообщение?", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															context.getContentResolver().delete(getThreadUri(), "_id=" + String.valueOf(_id), null);
														}
													}, -1);
												} else {
													context.getContentResolver().delete(getThreadUri(), "_id=" + String.valueOf(_id), null);
												}
											}
										}, android.R.drawable.ic_dialog_alert);
								break;
								
							case 5:
								if ("sms".equals(type)) {
									String message = "";
									message = "Тип: SMS-сообщение\nАдрес: "
											+ cursor.getString(mColumnsMap.mColumnSmsAddress)
											+ "\nДата: "
											+ new Date(cursor.getLong(mColumnsMap.mColumnSmsDate)).toLocaleString();
									Dialogs.YesDialog(context, "Детали сообщения", message, null, -1);
								}
								break;
						}
					}
				});

				contextBuilder.show();
				return true;
			}
		});

		//----------------------------------------------------------------------------------------------
		// Действие клавиатуры в поле ввода сообщения
		//----------------------------------------------------------------------------------------------
		eView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 
				// The keyboard's Done key acts as the send button; returning false leaves the
				// event to the default handling as well.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendButton.performClick();
				}
				return false;
			}
		});
		
		eView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the context menu, which onCreateContextMenu extends with the
				// insert submenu.
				openContextMenu(eView);
				return true;
			}
		});
		
		//----------------------------------------------------------------------------------------------
		// Клик на поле ввода сообщения (прокрутка списка по нижнему сообщению)
		//----------------------------------------------------------------------------------------------
		eView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The scroll to the last message is posted to run 200 ms after the click.
				chatView.postDelayed(new Runnable() {
					public void run() {
						chatView.setSelection(Integer.MAX_VALUE); 
					}
				}, 200L);
			}
		});
		
		//----------------------------------------------------------------------------------------------
		//Изменение фокуса на поле ввода сообщения (прокрутка списка по нижнему сообщению)
		//----------------------------------------------------------------------------------------------
		eView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				
				chatView.postDelayed(new Runnable() {
					public void run() {
						chatView.setSelection(Integer.MAX_VALUE); 
					}
				}, 200L);
			}
		});
		
		//----------------------------------------------------------------------------------------------
		// Кнопка OK для изменения параметров вида
		//----------------------------------------------------------------------------------------------
		seekClose.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Leaves text-size mode and brings back the status bar, as back does in onKeyDown.
				SMSClient.changeMode = -1;
				findViewById(R.id.relativeLayout006).setVisibility(View.GONE); 
				statusBar.setVisibility(View.VISIBLE);
			}
		});
		
		//----------------------------------------------------------------------------------------------
		// Отправилка сообщений
		//----------------------------------------------------------------------------------------------
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Internet-only sending is refused for an unregistered, inactive or unknown-device
				// account.
				if ((InternetRequest.info.equals("Bad Auth") | InternetRequest.info.equals("Accaunt INACTIVE") | InternetRequest.info.equals("Bad deviceID")) & send_mode == TCP_CHANNEL) {
					Dialogs.YesDialog(context, "Внимание!","Для выполнения этой операции необходимо зарегистрироваться.", null, -1);
				} else {

					String message = eView.getText().toString();

					if (message.trim().length() != 0) {
						ArrayList<String> mItems = new ArrayList<String>();

						try {
							// The app-private file "phoneMask" holds one mask per line;
							// const_string.checkMask uses these lines below. A missing file leaves
							// the list empty.
							InputStream in = openFileInput("phoneMask");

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
						} catch (FileNotFoundException e) {

						}

						// Если найден (или еще надо) коннтакт
						boolean newContact = false;

						// Appending a comma hands the typed recipient to contactText's
						// TextWatcher, the same path as typing a separator; newContact records
						// that text was present.
						if (contactText.getText().toString().length() != 0) {
							contactText.getText().append(',');
							newContact = true;
						}

						String phoneNo = contactText.getText().toString();
						String nameNo = contactText.getText().toString();

						// In an existing conversation the header recipient is added to the lists
						// unless already there.
						if (ContactAddress.getText().length() != 0) {
							phoneNo = ContactAddress.getText().toString();
							nameNo = ContactPersonName.getText().toString();

							if (!telephoneNumber.contains(phoneNo)) {
								telephoneNumber.add(phoneNo);
								contactName.add(nameNo);
							}
						}

						if (telephoneNumber.size() != 0 | contactText.length() != 0) {
							
							// Массив для отправки
							ArrayList<String> telephone = new ArrayList<String>(telephoneNumber);
							ArrayList<String> telephoneSIM = new ArrayList<String>();
							// i walks the copy telephone, which shrinks as entries are dropped,
							// while j walks the original telephoneNumber and contactName lists; j
							// advances without i whenever an entry leaves only the copy.
							int j = 0;

							// i is advanced only at the end of an iteration; every continue drops
							// the current element, so the same i then points at the next number.
							for (int i = 0; i < telephone.size(); ) {
								String tmp = telephone.get(i);
								
								if (send_mode != GSM_CHANNEL) {
									// Internet channels use the number as normalised by
									// const_string.build_number; an empty result means the number
									// is unusable and it is removed from all three lists.
									tmp = const_string.build_number(tmp);
									
									if (tmp.trim().length() <= 0) {
										Dialogs.YesDialog(SMSChat.this, "Ошибка!", String.format("Некорректный номер получателя %s.", telephoneNumber.get(j)), null, -1);
										
										telephoneNumber.remove(j);
										contactName.remove(j);
										telephone.remove(i);
										
										continue;
									}
									
									// Numbers are sent in international form, so a leading '+' is
									// added when missing.
									if (tmp.charAt(0) != '+')
										tmp = "+" + tmp;

									telephone.set(i, tmp);

									// check[2] tells whether the internet can take this number:
									// "smsleftsng" and "smsleft" mean the CIS or monthly limit is
									// used up, and "false" means not sendable by internet.
									String[] check = const_string.checkMask(context, mItems, telephone.get(i));

									// An exhausted limit in internet-only mode stops the whole
									// send.
									if ((check[2].equals("smsleftsng")) & send_mode == TCP_CHANNEL){
										Dialogs.YesDialog(SMSChat.this, "Ошибка!", String.format("Лимит СМС с страны СНГ исчерпан.", contactName.get(j), telephoneNumber.get(j)), null, -1);
										return;
									} else if ((check[2].equals("smsleft")) & send_mode == TCP_CHANNEL) {
										Dialogs.YesDialog(SMSChat.this, "Ошибка!", String.format("Лимит бесплатных СМС в этом месяце исчерпан.", contactName.get(j), telephoneNumber.get(j)), null, -1);
										return;
									}

									// Internet-only mode reports the number, stops if it was the
									// only recipient, and otherwise stores the message as failed:
									// type 5 is the failed box and status -1 means no status. Auto
									// mode asks whether to send it by SIM instead.
									if (check[2].equals("false")) {
										if (send_mode == TCP_CHANNEL) {
											
											Dialogs.YesDialog(SMSChat.this, "Ошибка!", String.format("Отправка абоненту %s (%s) через интернет невозможна.", contactName.get(j), telephoneNumber.get(j)), null, -1);
											
											if (telephoneNumber.size() == 1) return;
											
											
											Date date = new Date();

											long longDate = date.getTime();

											ContentValues values = new ContentValues();
										
											values.put(Sms.ADDRESS, telephone.get(i));
											values.put(Sms.BODY, message);
											values.put(Sms.DATE, longDate);
											values.put(Sms.READ, 1);
											values.put(Sms.STATUS, -1);
											values.put(Sms.TYPE, 5);

											getContentResolver().insert(Uri.parse("content://sms/"), values);
										} else {
											final String addr = telephoneNumber.get(i);
											final int index = i;
											final int index2 = i;

											// Yes sends this one number over SIM at once; both
											// answers close the screen when the number was not the
											// first in the list.
											Dialogs.YesNoDialog(SMSChat.this, "Ошибка!", String.format("Отправка абоненту %s (%s) через интернет невозможна. Отправить через SIM-карту? ", contactName.get(j), telephoneNumber.get(j)),
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {

																try {
																	smsService.Send(message, addr, GSM_CHANNEL, isFlash); 
																} catch (RemoteException e) {
																	e.printStackTrace();
																}
																
																
																if (index2 > 0 | index > 0) {
																	SMSChat.this.finish();
																}
																waitAnswer = true;
															}
														},
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																	
																if (telephoneNumber.size() == 1) return;

																Date date = new Date();

																long longDate = date.getTime();

																ContentValues values = new ContentValues();
																values.put(Sms.ADDRESS, addr);
																values.put(Sms.BODY, message);
																values.put(Sms.DATE, longDate);
																values.put(Sms.READ, 1);
																values.put(Sms.STATUS, -1);
																values.put(Sms.TYPE, 5);
		
																getContentResolver().insert(Uri.parse("content://sms/"), values);																

																waitAnswer = true;

																if (index2 > 0 | index > 0) {
																	
																	SMSChat.this.finish();
																}
															}
														}, -1);

											if (telephoneNumber.size() == 1) return;
										}

										// The number leaves only the copy sent by internet; j
										// moves on so the original lists keep the right position.
										telephone.remove(i);
										j++;
										continue;
									}
								} else {
									// SIM mode only strips brackets, dashes, spaces and angle or
									// square brackets: "(123) 45-67" becomes "1234567".
									tmp = tmp.replaceAll("\\(|\\)|-|\\s|\\<|\\>|\\[|\\]", "");	
									phoneNo = phoneNo.replaceAll("[^0-9]", "");
								
									if (tmp.trim().length() <= 0) {
										Dialogs.YesDialog(SMSChat.this, "Ошибка!", String.format("Некорректный номер получателя %s.", telephone.get(j)), null, -1);
									
										telephoneNumber.remove(i);
										contactName.remove(i);
										telephone.remove(i);
									
										continue;
									}
									telephone.set(i, tmp);
								}
								
								i++;
								j++;
							}

							// The list text "[a, b]" becomes "a; b": brackets are removed and each
							// comma becomes ';', keeping the following space.
							String tmp = telephone.toString();
							tmp = tmp.replaceAll("\\[|\\]", "");
							tmp = tmp.replaceAll("\\,", ";");
							Log.w(TAG, tmp);

							if ((InternetRequest.info.equals("Accaunt INACTIVE")
									| InternetRequest.info
											.equals("Bad Auth"))
									& send_mode == TCP_CHANNEL) {
								Dialogs.YesDialog(SMSChat.this, "Ошибка!", "Для выполнения этого действия необходима регистрация.", null, -1);

								return;
							}
							
							if (telephone.size() != 0) {

								// With several recipients one send covers all of them, and the
								// screen closes unless the mode is auto.
								if (j > 1 | telephone.size() > 1) {
									Send(message, tmp, send_mode, isFlash);									
									if (telephoneSIM.size() > 0) {
										Send(message, tmp, GSM_CHANNEL, isFlash);
									}
									
									if (send_mode != AUTO_CHANNEL)
										SMSChat.this.finish();

								} else {
									
									// A single recipient whose number is empty after normalisation
									// gets the short-number error instead of a send.
									if (tmp.length() == 0){
										handlerMessage.sendEmptyMessage(MESSAGE_SHOT);
										return;
									}
									
									
										Send(message, tmp, send_mode, isFlash);
										if (telephoneSIM.size() > 0) {												
										Send(message, tmp, GSM_CHANNEL, isFlash);
									}

									// Если не задан URI создаем его
									if (URI.length() == 0) {
										if (NewMessage.adresses(tmp).size() == 1) {
											String newPhoneNo_A	= tmp;	
											
											// Same 8 and +7 swap as in onServiceConnected, so the
											// polling query matches either stored form of the
											// number.
											if (newPhoneNo_A.charAt(0) == '8') {
												newPhoneNo_A = newPhoneNo_A.replaceFirst("8", "+7");
											} else if (newPhoneNo_A.charAt(0) == '+'
													&& newPhoneNo_A.charAt(1) == '7') {
												newPhoneNo_A = newPhoneNo_A.replaceFirst("\\+7", "8");
											}
											
											String newPhoneNo_B	= tmp;
											ContactAddress.setText(telephone.get(0));

											String name = null;
											try {
												name = smsService.getRecipientName(telephone.get(0));
											} catch (RemoteException e1) {
												e1.printStackTrace();
											}
											
											if (name == null) {
												name = SMSReader.getContactNameFromNumber(SMSChat.this, telephone.get(0));
												if (name == null) {
													name = telephone.get(0);
												}
											}

											ContactPersonName.setText(name);

											AddContactView.setVisibility(View.GONE);
											ContactInfoView.setVisibility(View.VISIBLE);
											LoadAvatar(ContactAddress.getText().toString());
											URI = "content://sms";

											boolean find = false;
											Cursor cur = null;
											// The sent row may not be stored yet, so the query is
											// repeated until it appears or 5 s pass.
											long until = System.currentTimeMillis() + 5000;

											// Ждем (не дольше 5 секунд), пока отправленное сообщение появится в базе
											do
												try {
													cur = SMSChat.this.managedQuery(Uri.parse(URI), new String[] {"thread_id"}, "(address = ?)or(address = ?)", new String[] { newPhoneNo_A, newPhoneNo_B }, null);
													find = cur.moveToFirst();
												} catch (Exception e) {

												}
											while (!find && System.currentTimeMillis() < until);

											// Found: the list is switched to the new thread; not
											// found: URI goes back to "" so the next send tries
											// again.
											if (find) {
												int ad_id = cur.getInt(0);
												Thread_ID = Integer.toString(ad_id);
												URI = "content://sms/conversations/" + ad_id;
												Cursor data = SMSChat.this.managedQuery(getThreadUri(), MessageListAdapter.PROJECTION, null, null, null);
												adapter = new MessageListAdapter(context, data, chatView, true, getThreadType(), ContactPersonName.getText().toString());
												chatView.setAdapter(adapter);

												chatView.setSelection(adapter.getCount());
											} else URI = "";
										}
									}
								}	
							}

							InputMethodManager inputManager = (InputMethodManager) SMSChat.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							if(inputManager != null) {
								inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
							
							// After a send the text and both recipient lists are cleared; a flash
							// send turns flash mode back off.
							eView.setText("");
							telephoneNumber.clear();
							contactName.clear();
										
							if (isFlash) {
								SetFlash();
							}
						} else {
							// With no recipient at all the error is shown only when nothing was
							// typed, and the recipient field is cleared.
							if (!newContact)
								Dialogs.YesDialog(context, "Ошибка", "Необходимо ввести номер получателя.", null, -1);

							contactText.setText("");								
						}
					} else
						Toast.makeText(getBaseContext(), "Введите текст сообщения", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//----------------------------------------------------------------------------------------------
		// Кнопка вставки контакта
		//----------------------------------------------------------------------------------------------
		contactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Picking recipients from the contact screen; the result arrives in
				// onActivityResult under PICK_CONTACT.
				StartPICK_UP();
			}
		});

		//----------------------------------------------------------------------------------------------
		// Обработчик изменения размера текста в списке сообщений
		//----------------------------------------------------------------------------------------------
		textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				switch (SMSClient.changeMode) {
				case 2:
					// Integer division before the float conversion: progress 55 gives 550/100 = 5,
					// so a size of 17; on the default 0-100 range the size runs from 12 to 22.
					float currentTextSize = (progress * 10) / 100 + 12;
					pref.setFloat(R.string.pref_message_size_chat, currentTextSize);
					// The raw progress is saved under the key that onResume reads to restore the
					// slider.
					pref.setInt("2131230740_progress", progress);
					break;
				}

				// Redraws the visible messages.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});

		//----------------------------------------------------------------------------------------------
		// Обработчик кнопки смены метода отправки сообщения (и т.п.) - вызов QuickAction
		//----------------------------------------------------------------------------------------------
		send_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The channel item's icon is set to match the current mode before the popup is
				// built.
				switch (send_mode) {
	    			case 0:
	    				sendtypeAction.setIcon(getResources().getDrawable(R.drawable.quick_chanel_i));
	    				contactCounter.setVisibility(View.VISIBLE);
	    			
	    				break;
	    			case 1:
	    				sendtypeAction.setIcon(getResources().getDrawable(R.drawable.quick_chanel_s));
	    				contactCounter.setVisibility(View.INVISIBLE);
	    			
	    				break;
	    			case 2:
	    				sendtypeAction.setIcon(getResources().getDrawable(R.drawable.quick_chanel_a));
	    				contactCounter.setVisibility(View.VISIBLE);
					
	    				break;
	    		}

				// A new popup anchored to send_type is made on every click, and the shared action
				// items get fresh listeners that close this popup.
				final QuickAction mQuickAction = new QuickAction(send_type);

				sendtypeAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
	    				SMSChat.this.showDialog(CONNECTION_TYPE);
	    				mQuickAction.dismiss();
	    			}
	    		});

	    		voiceAction.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    			 
	    				if (VoiceManager.isVoiceEnabled(SMSChat.this)){
	    					VoiceManager.startVoiceRecognitionActivity(SMSChat.this, "SMS Центр: Говорите");
	    					isVoice = true;
	    				} else
	    					Toast.makeText(SMSChat.this, "Голосовой набор не доступен", Toast.LENGTH_SHORT).show(); 
	    			 
	    				mQuickAction.dismiss();
	    			}
	    		});
	    		smileAction.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				SMSChat.this.showDialog(SMILE_POPUP);
	    				mQuickAction.dismiss();
	    			}
	    		});
	    		
	    		// The flash item's icon reflects isFlash when the popup opens.
	    		if (isFlash)
	    			flashAction.setIcon(getResources().getDrawable(R.drawable.quick_flash_checked));
	    		else
	    			flashAction.setIcon(getResources().getDrawable(R.drawable.quick_flash));
	    		
	    		flashAction.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				
	    				if (isFlash)
	    				    flashAction.setIcon(getResources().getDrawable(R.drawable.quick_flash_checked));
	    				else 
	    					flashAction.setIcon(getResources().getDrawable(R.drawable.quick_flash));
	    					
	    				SetFlash();
	    				mQuickAction.dismiss();
	    			}
	    		});
	    		
	    		templateAction.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				SMSChat.this.showDialog(TEMPLATE_POPUP);
	    				mQuickAction.dismiss();
	    			}
	    		});

	    		// Item order in the popup: smiley, channel, voice, template, flash.
	    		mQuickAction.addActionItem(smileAction);
	    		mQuickAction.addActionItem(sendtypeAction);
	    		mQuickAction.addActionItem(voiceAction);
	    		mQuickAction.addActionItem(templateAction);
	    		mQuickAction.addActionItem(flashAction);
	    		
	    		mQuickAction.setAnimStyle(2);

	    		mQuickAction.animateTrack(false);
	    		
	    		mQuickAction.show();
			}
		});


		//----------------------------------------------------------------------------------------------
		// Изменение фокуса на поле ввода контактов
		//----------------------------------------------------------------------------------------------
		contactText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus appends a comma, which makes the watcher below turn any leftover
				// text into a chip.
				if (!hasFocus)
					contactText.getText().append(',');
			}
		});
		
		//----------------------------------------------------------------------------------------------
		// Изменение текста в поле ввода контактов
		//----------------------------------------------------------------------------------------------
		contactText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// At the cap any typed text is dropped at once.
					if (contactName.size() >= MAX_CONTACT) {
						s.clear();
					} else {
						String str = s.toString();

						// A ',' or ';' ends an entry: the separators are removed and the text is
						// matched against the first suggestion, by phone number first and then by
						// name.
						if (str.contains(";") | str.contains(",")) {
							str = str.replaceAll("\\,|\\;","");
						
							// Both sides are normalised with build_number before comparing, so
							// formatting differences between typed and stored numbers do not
							// matter.
							String phone = String.valueOf(((ContactListAdapter) contactText.getAdapter()).getPhone(0));
							phone = const_string.build_number(phone);
							str = const_string.build_number(str);
							// replaceFirst leaves an empty string only when the typed number
							// covers the whole suggested number, so only a full match adds the
							// suggestion.
							if (phone.length() != 0 && phone.replaceFirst(str, "").length() == 0 && str.length() != 0) {
								handlerMessage.sendMessage(handlerMessage.obtainMessage(MSG_ADD_CONTACT, String.valueOf(((ContactListAdapter) contactText.getAdapter())
										.getString(0))));
							} else {	
								Log.i("CURSOR CHECK", ((ContactListAdapter) contactText.getAdapter()).getName(0));
								String name = String.valueOf(((ContactListAdapter) contactText.getAdapter())
										.getName(0));
								Log.i("CURSOR CHECK", name);
								// The name match ignores case, and Pattern.quote keeps characters
								// in the typed name from acting as regex syntax.
								str = s.toString().replaceAll("\\,|\\;","").toLowerCase();
								name = name.toLowerCase().trim();
							
								if (name.length() != 0 && name.replaceFirst(Pattern.quote(str), "").length() == 0  && str.length() != 0) {
									handlerMessage.sendMessage(handlerMessage.obtainMessage(MSG_ADD_CONTACT, String.valueOf(((ContactListAdapter) contactText.getAdapter())
											.getString(0))));
									s.clear();
									return;
								} else {
									str = s.toString().replaceAll("\\,|\\;","");
								}
							
								// Text that is not only digits and '+' with no suggestions is
								// reported as an unknown recipient; anything else is added as
								// "text:text", so the typed text is used as both number and name.
								if (str.replaceAll("\\+|[0-9]", "").length() > 0 && (contactText.getAdapter().getCount() == 0)){
									Dialogs.YesDialog(SMSChat.this, "Внимание!", String.format("Неизвестный получатель <%s>", str), null, -1);
								} else {
									handlerMessage.sendMessage(handlerMessage.obtainMessage(MSG_ADD_CONTACT, new StringBuilder(s.toString()
											.replaceAll("\\,|\\;",""))
											.append(":")
											.append(s.toString()
											.replaceAll("\\,|\\;",""))
											.toString()));
								}
							}
							// The field is cleared after each handled entry, whichever branch ran.
							s.clear();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
		});

		//----------------------------------------------------------------------------------------------
		// Изменение текста в поле ввода сообщения
		//----------------------------------------------------------------------------------------------
		eView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Messages are capped at 999 characters; setting the cut text runs this watcher
				// again, and that pass updates the counter.
				if (s.length() > 999) {
					Dialogs.YesDialog(context, "Ошибка", "Длина сообщения превышена", null, -1);

					eView.setText(s.subSequence(0, 999));
					eView.setSelection(eView.length());
				} else {
					
				int msgCount = 0;
				String str = s.toString();
				String CounterText;

					// GSM-7 text has 160 characters in the first part, 146 in the second and 153
					// in each later one: 200 characters show "40/146 (2)", and 500 show "41/153
					// (4)", since 500 - 160 - 146 - 153 = 41.
					if (const_string.isEnglish(str)) {
						
						int length = eView.getText().length();
						if ((length - 160) > 0) {
							msgCount++;
							length -= 160;
							if ((length - 146) > 0) {
								msgCount++;
								length -= 146;
								if ((length - 153) > 0) {
									msgCount = (length / 153) + 2;
									length -= (length / 153 * 153);
								}
							} 
						}
						// max is the size of the part being filled; the counter shows characters
						// in that part, that size and the number of parts.
						int max = 153;
						switch (msgCount) {
							case 0: max = 160;
							break;
							
							case 1: max = 146;
						}
						CounterText = String.format("%d/%d (%d)", length, max, msgCount + 1);
					} else {
						// Other text uses 70, then 64, then 67 per part: 100 characters show
						// "30/64 (2)".
						int length = str.length();
						if ((length - 70) > 0) {
							msgCount++;
							length -= 70;
							if ((length - 64) > 0) {
								msgCount++;
								length -= 64;
								if ((length - 67) > 0) {
									msgCount = (length / 67) + 2;
									length -= (length / 67 * 67);
								}
							} 
						}
						int max = 67;
						switch (msgCount) {
							case 0: max = 70;
							break;
							
							case 1: max = 64;
						}
						CounterText = String.format("%d/%d (%d)", length, max, msgCount + 1);
					}
					// The counter text goes through handlerMessage, which also decides whether the
					// counter is visible.
					if (CounterText.trim().length() > 0)
						handlerMessage.sendMessage(handlerMessage.obtainMessage(MSG_SET_COUNTER, CounterText));
				}
			}
		});

		//----------------------------------------------------------------------------------------------
		// Нажатие на кнопку вызова
		//----------------------------------------------------------------------------------------------
		callButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_CALL);
					// Calls the header address directly; any exception, such as a missing call
					// permission, is logged and the call dropped.
					intent.setData(Uri.parse("tel:" + ContactAddress.getText()));
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, "Failed to invoke call", e);
				}
			}
		});
		//----------------------------------------------------------------------------------------------
		// Клик по контакту в выпадающем списке
		//----------------------------------------------------------------------------------------------
		contactText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The chosen suggestion string goes through the same MSG_ADD_CONTACT path as a
				// typed entry.
				handlerMessage.sendMessage(handlerMessage.obtainMessage(MSG_ADD_CONTACT, 
						String.valueOf(((ContactListAdapter) contactText.getAdapter())
						.getString(arg2))));
				// Clearing runs the TextWatcher on empty text, which has no separator and so adds
				// nothing.
				contactText.setText("");
			}
		});
		
		//----------------------------------------------------------------------------------------------
		// Клик по кнопке быстрого доступа
		//----------------------------------------------------------------------------------------------
		// Вспышка
		toolFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar flash button toggles the same flag as the flash quick action.
				SetFlash();
			}
		});
		
		// Вставка эмотикона
		toolSmile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SMSChat.this.showDialog(SMILE_POPUP);
			}
		});

		// Выбор канала
		toolChanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SMSChat.this.showDialog(CONNECTION_TYPE);
			}
		});	
		
		// Вставка шаблона
		toolTemplate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SMSChat.this.showDialog(TEMPLATE_POPUP);
			}
		});
		
		// Голосовой набор сообщения
		toolVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoiceManager.isVoiceEnabled(SMSChat.this)){
					VoiceManager.startVoiceRecognitionActivity(SMSChat.this, "SMS Центр: Говорите");
					isVoice = true;
				} else
					Toast.makeText(SMSChat.this, "Голосовой набор не доступен", Toast.LENGTH_SHORT).show(); 
			}
		});	
	}

	@Override
	public int getLayout() {
		return R.layout.chat;
	}
	
	/**
	 * Flips isFlash and swaps the flash and send icons to match.
	 */
	private void SetFlash(){
		if (isFlash) { 
			toolFlash.setImageResource(R.drawable.tool_flash); 
			sendButton.setImageResource(R.drawable.send_color);
			isFlash = false;
		} else {
			toolFlash.setImageResource(R.drawable.tool_flash_checked); 
			sendButton.setImageResource(R.drawable.send_color_flash);
			isFlash = true;
		}
	}
	
	/**
	 * Hands one send to the service; address may be a single number or several joined with "; ",
	 * and mode is one of the channel constants. A RemoteException is only printed.
	 */
	public void Send(String message, String address, int mode, boolean isFlash) {
		try {
			smsService.Send(message, address, mode, isFlash);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
