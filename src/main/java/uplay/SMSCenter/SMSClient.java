/*
 * Main conversation list screen. onCreate binds to SMSService; once it connects, the conversation
 * cursor goes into a ConversationAdapter that also gets the service. mHandler takes status
 * messages from InternetRequest and drives a status bar that refreshes itself every five seconds.
 * Registration runs as two dialogs: Register sends the number, then RegisterEnd sends the code.
 * Payment runs DownloadTarifAndroid and reports a finished purchase through mTransactionHandler.
 * Every network step runs on a ProgressThread and posts a result Runnable back through mHandler,
 * and those Runnables read and reset the static InternetRequest state.
 */
package uplay.SMSCenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;

import uplay.SMSCenter.Preferences_A.PreferencesMain;
import uplay.SMSCenter.Service.ISMSService;
import uplay.SMSCenter.Service.SMSService;
import uplay.SMSCenter.util.ServiceUtils;
import uplay.common.DeleteTask;
import uplay.common.Dialogs;
import uplay.common.SMSCenter.SMSClientCommon;

		public class SMSClient extends BaseActivity
		{
			public static final int CHAT_CONTACT = 0;
			public static final int DEL_DIALOG = 1;
			public static final String THREAD_ID = "THREAD_ID";
			private static final String TAG = "класс SMSClient";
			/**
			 * Set only by MSG_SET_USERID from the message object's text.
			 */
			public String userid = null;
			static String POPUP_TITLE;
			/**
			 * True while the search bar is open. Back uses it to close the search instead of
			 * taking the default action.
			 */
			private boolean find_state = false;
			/**
			 * Makes the MSG_SHOW_MESSAGE dialog appear at most once per activity instance.
			 */
			private boolean isSetTokenMessage = false;
			/**
			 * Holds the status text across pause and resume.
			 */
			private String tmpStatus;
			/**
			 * The views below are assigned only in InitViews. onCreate uses them right after
			 * super.onCreate, so they must be set by then.
			 */
			Cursor MainCursor;
			Button btnNew;
			ImageButton findClose;
			ImageButton findFind;
			EditText textFind;
			SeekBar textSize;
			ImageButton seekClose;
			TextView accInfo;
			ImageView accImage;
			Handler handler = new Handler();
			/**
			 * Current position in the status-bar rotation run by switchStatusText: 1 is
			 * paid-until, 2 is CIS SMS left, 3 is ad-free-until, and anything higher is the
			 * fallback.
			 */
			private int statusbarStep = 0;
			/**
			 * Index of the choice made in startSearch: 0 matches contacts through the service, 1
			 * matches message bodies.
			 */
			private int searchMode = 0;
			public static boolean isRunning = false;
			/**
			 * Static, and replaced with a new instance on every adapterLoad, so other code sees
			 * whichever list is current.
			 */
			public static ConversationAdapter adapter;
			/**
			 * Set in onServiceConnected and cleared on disconnect. It stays null until binding
			 * completes.
			 */
			public static ISMSService smsService = null;
			public static ArrayList<String> draftList;

		static final int DIALOG_DELETE = 1;
		static final int DIALOG_LOADING = 2;
		static final int DIALOG_DEVICE2 = 2;
		/** The popup's items; onPrepareDialog names the contact item. */
		static CharSequence[] mItems = SMSClientCommon.mItems;
		static View convView;
		static final int IDM_SETTINGS = 101;
		static Conversation conv;
		public static boolean activ = false;
		
		public SMSClientCommon common;
		public ListView lView;
		/**
		 * -1 hides the text-size panel. 0 adjusts the conversation name size and 1 the message
		 * size, as used by the seek bar listener and onResume.
		 */
		public static int changeMode = -1;
		View statusBar;
		/**
		 * Passed as the dialog id when a dialog needs no id.
		 */
		final static int DIALOG_NO = -1;
		final static int DIALOG_POPUP = 0;
		
		

		/**
		 * Message codes handled by mHandler.
		 */
		static final int MSG_SET_USERID = 0;
		static final int MSG_SET_ACTIV = 1;
		static final int MSG_SET_LIST = 2;
		static final int MSG_ADAPTER_REFRESH = 3;
		static final int MSG_STATUSBAR_REFRESH = 4;
		static final int MSG_RECIPIENT_CACHE = 5;
		static final int MSG_SHOW_MESSAGE = 7;

		/**
		 * Registered with BillingHelper in PayMent, so it runs when a billing transaction
		 * completes and reports that purchase to the server.
		 */
		public Handler mTransactionHandler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				// Each step writes a log_* preference, so the last step reached stays visible
				// after a failure.
				pref.setString("log_callback", "true");
				pref.setString("log_callback_date", new Date().toLocaleString());
				if(BillingHelper.latestPurchase.isPurchased())
				{
					String orderID =  BillingHelper.latestPurchase.orderId;
					pref.setString("log_order",orderID);
					String productID =  BillingHelper.latestPurchase.productId; 
					pref.setString("log_product",productID);
					// A fresh 20-character random string is both hashed into secret and sent as
					// the string parameter.
					String  string = RandomStringUtils.randomAlphanumeric(20);
					String secret = null;
						
					try
					{
						// This order id is replaced by 10 random digits, so each such purchase
						// reports a distinct order id.
						if(orderID.equals("transactionId.android.test.purchased"))
						{
							orderID =  RandomStringUtils.randomNumeric(10);
						}
							// The hash input is the random string, device id, order id, product id
							// and Secret_A, concatenated in that order. Changing the order or any
							// part changes the secret.
							secret = AeSimpleSHA1.SHA1(string + InternetRequest.deviceId_A() + orderID + productID + const_string.Secret_A());

							String URL = "?operation=androidpay&deviceid=" + InternetRequest.deviceId_A();
							URL = URL + "&purchasestate=" + BillingHelper.latestPurchase.purchaseState + "&orderid=" + orderID + "&productid=" + productID +"&string=" + string + "&secret=" + secret;
							
							UpdatePayments up = new UpdatePayments(context);
							// A failing Sync(URL) is only logged. writePayments still records the
							// URL and a plain Sync follows.
							try
							{
								pref.setString("log_start_reqest", "OK");
								up.Sync(URL);
								pref.setString("log_end_reqest", "OK");
							}
							catch(Exception e){pref.setString("log_end_reqest", "error");};
							up.writePayments(URL);
							pref.setString("log_write", "OK");
							try
							{
								pref.setString("log_start_sync", "OK");
								up.Sync();
								pref.setString("log_end_sync", "OK");
							}
							catch(Exception e)
							{
								pref.setString("log_end_sync", "error");
							};
							// Reopens the tariff flow once the purchase has been reported.
							PayMent(context);
					} 
					catch (NoSuchAlgorithmException	| UnsupportedEncodingException e) 
					{
						Toast.makeText(context, "Что-то произошло",	Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Reached whenever the latest purchase is not in the purchased state.
					Toast.makeText(context, "Служба Android Market недоступна",	Toast.LENGTH_SHORT).show();
				}
			};
		};
		
		/** Обработчик сообщений от сервиса и фоновых задач. */
		Handler mHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				// MSG_SET_ACTIV reschedules itself every 5000 ms. That loop starts at the end of
				// onCreate and stops only when onDestroy removes its pending messages.
				switch (msg.what)
				{
				case MSG_STATUSBAR_REFRESH:
					updateStatusBar(accInfo, accImage);
					break;
				case MSG_RECIPIENT_CACHE:
					if (adapter != null)
						adapter.notifyDataSetChanged();
					Log.i(TAG, "Кеш загружен");
					break;
				case MSG_ADAPTER_REFRESH:
					// Re-runs the current adapter's cursor query in place, without replacing the
					// adapter.
					if (adapter != null)
						adapter.cursor.requery();
					break;
				case MSG_SET_LIST:
					Log.i("MSG_SET_LIST", "OK");
					break;
				case MSG_SHOW_MESSAGE:
					if (!isSetTokenMessage)
					{
						isSetTokenMessage = true;
						try
						{
							// Any exception from showing the dialog is ignored, and the flag stays
							// set.
							Dialogs.YesDialog(SMSClient.this, "Информация",(String) msg.obj, null, DIALOG_NO);
						} catch (Exception e)
						{
						}
					}
					break;
				case MSG_SET_USERID:
					userid = msg.obj.toString();
					Log.e("USERID", userid);
					break;
				case MSG_SET_ACTIV:
					updateStatusBar(accInfo, accImage);
					mHandler.sendEmptyMessageDelayed(MSG_SET_ACTIV, 5000);
					break;
				}
			}
		};

		/**
		 * Инициализация сервиса для локального взаимодействия с приложением
		 */
		private ServiceConnection svcConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName className,
					IBinder binder)
			{
				// The callback is registered before the list loads. adapterLoad runs only here, so
				// the first adapter is built with a non-null smsService.
				smsService = ISMSService.Stub.asInterface(binder);
				try
				{
					smsService.registerClientCallback(mCallback);
					Log.i(TAG, "Регистрация callback");
				} catch (RemoteException e)
				{
					e.printStackTrace();
				}
				// Only threads with at least one message, newest first. The search reset and
				// findClose reuse the same query.
				Cursor mCursor = managedQuery(
						Uri.parse("content://mms-sms/conversations?simple=true"),
						null, "message_count > 0"/* query */, null,
						"date DESC");
				adapterLoad(mCursor);
			}

			// smsService ends up null whether or not unregistering throws.
			public void onServiceDisconnected(ComponentName className)
			{
				try
				{
					smsService.unregisterClientCallback(mCallback);
				} catch (Exception e)
				{
					e.printStackTrace();
					smsService = null;
				}
				smsService = null;
			}
		};

		/**
		 * Passed to the service on register and unregister; adapterRefresh does nothing.
		 */
		public ISMSClientCallback mCallback = new ISMSClientCallback.Stub()
		{
			public void adapterRefresh()
			{
			}
		};

		/**
		 * Builds a billing request Bundle holding the method name, API version 1 and this package
		 * name.
		 */
		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME", getPackageName());
			return request;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			DraftCache.init(this);
			common = new SMSClientCommon(context);
			// With readAgain true, defaults from send_preference are applied again on every
			// create; existing values are left alone.
			PreferenceManager.setDefaultValues(context, R.xml.send_preference,
					true);
			ServiceUtils.SMSServiceInit(this);
			try
			{
				// If binding throws, the activity finishes, though the rest of onCreate still
				// runs.
				bindService(new Intent(this, SMSService.class), svcConn,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e1)
			{
				finish();
			}
			// Seeds the template and phoneMask files on first use.
			checkFile();
			TapjoyConnect.requestTapjoyConnect(context,
					"YOUR_TAPJOY_APP_ID",
					"YOUR_TAPJOY_SECRET_KEY");
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears the incoming-SMS notification with the tag it was posted under.
			mNotificationManager.cancel("SMS_01_CENTER", sms_reciever.NOTIFICATION_ID);
			// РЕКЛАМА

			AdView adView = new AdView(this, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
			// Tapping the ad area opens a browser.
			adLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent browserIntent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("http://provider.example/"));
					startActivity(browserIntent);
				}
			});
			AdRequest ar = new AdRequest();
			ar.setTesting(true);
			adLayout.addView(adView);

			adView.loadAd(ar);
			// mHandler joins InternetRequest.statusBarHandlers, and onDestroy removes it, so the
			// list does not keep a destroyed activity's handler.
			InternetRequest.statusBarHandlers.add(mHandler);
			InternetRequest.Init(this);
			UpdatePayments up = new UpdatePayments(context);
			up.Sync();
			statusBar = findViewById(R.id.relativeLayout1);
			// When the device is not registered, a tap on the status bar starts registration.
			// Otherwise it opens payment.
			statusBar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (InternetRequest.info.equals("Bad Auth")
							| InternetRequest.info.equals("Accaunt INACTIVE"))
					{
						// reg asks for the number and reg2 asks for the received code. Both are
						// non-cancelable, so they close only through a button.
						AlertDialog.Builder reg = new AlertDialog.Builder(
								context);
						reg.setCancelable(false);
						AlertDialog.Builder reg2 = new AlertDialog.Builder(
								context);
						reg2.setCancelable(false);
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View register1 = inflater.inflate(R.layout.register1,
								null);
						final EditText regText = (EditText) register1
								.findViewById(R.id.editText1);
						reg.setTitle("Мой номер");
						reg.setView(register1);
						reg.setNegativeButton("Пропустить", null);
						reg.setPositiveButton("Далее",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface arg0,
											int arg1)
									{
										// The number is checked and rewritten by build_number
										// before Register sends it.
										String phoneNo = regText.getText().toString();
										if (const_string.check_phoneNo(phoneNo))
										{
											phoneNo = const_string
													.build_number(phoneNo);
											new Register(SMSClient.this,
													phoneNo, mHandler);
										} else
											Toast.makeText(
													SMSClient.this,
													"Не верный номер телефона",
													Toast.LENGTH_SHORT)
													.show();
										// reg2 opens whether or not the number passed the check.
										reg2.show();
									}
								});
						reg.show();

						View register2 = inflater.inflate(R.layout.register2,
								null);
						final EditText regText2 = (EditText) register2
								.findViewById(R.id.editText1);
						reg2.setTitle("Мой номер");
						reg2.setView(register2);
						reg2.setNegativeButton("Пропустить", null);
						reg2.setPositiveButton("Завершить",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface arg0,
											int arg1)
									{
										// The number comes from the "number" preference, not from
										// regText. RegisterResult writes it only on success, so
										// the code step uses the last number the server accepted.
										String phoneNo = pref.getString("number");
										String code = regText2.getText().toString();
										if (const_string.check_phoneNo(phoneNo)) 
											new RegisterEnd(SMSClient.this, phoneNo,
													mHandler, code);

										else
											Toast.makeText(SMSClient.this,
													"Не верный номер телефона",
													Toast.LENGTH_SHORT).show();
									}
								});
					} else
					{
						PayMent(SMSClient.this);
					}
				}
			});
			btnNew = (Button) findViewById(R.id.button1);

			// Closing the panel resets changeMode, so onResume keeps the panel hidden.
			seekClose.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					changeMode = -1;
					findViewById(R.id.relativeLayout6).setVisibility(
							View.GONE);

				}
			});

			textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				// Integer arithmetic. In mode 0, progress 50 gives 50*12/100 = 6 plus 12 = 18. In
				// mode 1, progress 50 gives 5 + 12 = 17, and progress 9 gives 90/100 = 0 plus 12 =
				// 12. The raw progress is stored too, so onResume can put the slider back.
				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser)
				{
					float currentTextSize;
					switch (changeMode)
					{
					case 0:
						currentTextSize = (progress * 12 / 100) + 12;
						pref.setFloat(R.string.pref_name_size, currentTextSize);
						pref.setInt("2131230744_progress",
								progress);
						break;
					case 1:
						currentTextSize = (progress * 10 / 100) + 12;
						pref.setFloat(R.string.pref_message_size,
								currentTextSize);
						pref.setInt("2131230745_progress",
								progress);
						break;
					}
					// A null adapter, before the service connects, is ignored here.
					try
					{
						adapter.notifyDataSetChanged();
					} catch (Exception e)
					{
					}
				}
			});

			textFind.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event)
				{
					// The keyboard's search action triggers the same query as the search button.
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						findFind.performClick();
						return true;
					}
					return false;
				}
			});

			findFind.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Cursor cursor = null;
					Editable s = textFind.getText();
					// An empty search text brings back the full conversation list.
					if (s.length() == 0)
					{
						cursor = managedQuery(Uri
								.parse("content://mms-sms/conversations?simple=true"),
								null, "message_count > 0"/* query */,
								null, "date DESC");

					} else
					{
						switch (searchMode)
						{
						case 0:
							List<String> list_ids = new ArrayList<String>();
							try
							{
								// getIDs returns recipient ids matching the text. A
								// RemoteException leaves the list empty.
								list_ids = ServiceUtils.SMSService.getIDs(s.toString());
							} catch (RemoteException e)
							{
								e.printStackTrace();
							}
							// For ids 3 and 7 the loop builds
							// or(recipient_ids='3')or(recipient_ids='7'), and replaceFirst drops
							// the leading "or".
							String sel = "";
							for (int i = 0; i < list_ids.size(); i++)
								sel = sel + "or" + "(" + "recipient_ids='"
										+ list_ids.get(i) + "'" + ")";
							sel = sel.replaceFirst("or", "");

							// With no matching ids, message_count < -1 selects no rows, so the
							// list shows empty instead of unfiltered.
							if (sel.length() > 0)
								cursor = managedQuery(
										Uri.parse("content://mms-sms/conversations?simple=true"),
										null, "(message_count > 0)"
												+ "and" + "(" + sel
												+ ")"/* query clause */,
										null,
										"date DESC");
							else
								cursor = managedQuery(
										Uri.parse("content://mms-sms/conversations?simple=true"),
										null, "(message_count < -1)"
										/* query clause */, null,
										"date DESC");
							break;
						case 1:
							// Builds the lowercased text plus every variant with an uppercased
							// tail. "ab" gives ab, Ab, AB and aB. An n-letter text gives 1 +
							// n(n+1)/2 patterns, so 10 letters give 56 OR clauses.
							ArrayList<String> names = new ArrayList<String>();
							String name = s.toString().toLowerCase();
							names.add(name);
							int i = 0;
							for (i = 0; i < name.length(); i++)
							{
								char[] c_name = name.toCharArray();
								for (int j = i; j < c_name.length; j++)
								{
									c_name[j] = Character.toUpperCase(c_name[j]);
									names.add(String.valueOf(c_name));
								}
							}
							// Each pattern is wrapped in % wildcards and quoted by sqlEscapeString
							// before it joins the OR chain.
							String partOfQuery1 = "";
							for (int j = 0; j < names.size(); j++)
							{
								if (j == 0)
									partOfQuery1 += "lower(" + "body"
											+ ") like "
											+ DatabaseUtils.sqlEscapeString("%" + names.get(j) + "%");
								else
									partOfQuery1 += " or "
											+ "lower(" + "body"
											+ ") like "
											+ DatabaseUtils.sqlEscapeString("%" + names.get(j) + "%");
							}
							cursor = managedQuery(
									Uri.parse("content://sms"), null,
									partOfQuery1, null,
									"date DESC");
							Log.i("FIND CURSOR",
									Integer.toString(cursor.getCount()));
							break;
						}
					}
					adapterLoad(cursor);
				}

			});

			findClose.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					btnNew.setVisibility(View.VISIBLE);
					findClose.setVisibility(View.INVISIBLE);
					findFind.setVisibility(View.INVISIBLE);
					textFind.setVisibility((View.INVISIBLE));
					Cursor mCursor = managedQuery(
							Uri.parse("content://mms-sms/conversations?simple=true"),
							null, "message_count > 0"/* query */, null,
							"date DESC");
					adapterLoad(mCursor);
					// getCurrentFocus can return null, and any failure to hide the keyboard is
					// ignored.
					try
					{
						InputMethodManager inputManager = (InputMethodManager) SMSClient.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e)
					{
					}
					find_state = false;
				}
			});

			btnNew.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					common.Conservation_Load_A("", null);
				}
			});

			// Draws the status bar once, then starts the five-second MSG_SET_ACTIV refresh loop.
			updateStatusBar(accInfo, accImage);
			mHandler.sendEmptyMessage(MSG_SET_ACTIV);
			// The dark theme recolours the list background, its cache hint, the status bar and the
			// header.
			if (pref.getBoolean("pref_ui_black"))
			{
				baseView.setBackgroundColor(0xFF000000);
				lView.setCacheColorHint(0xFF000000);
				statusBar.setBackgroundResource(R.drawable.background_bottom_black);
				RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
				header.setBackgroundResource(R.drawable.background_bootom_black_r);
			}
		}
		
		/**
		 * Appends three lines per call to the private "payments" file: the GMT time, the order id
		 * and the product id. Write errors are only logged.
		 */
		private void savePayments(String orderID, String productID)
		{
			String[] data = { new Date().toGMTString(), orderID, productID };
			try
			{
				OutputStream outStream = openFileOutput("payments",
						Context.MODE_APPEND);
				OutputStreamWriter sw = new OutputStreamWriter(outStream);
				for (int i = 0; i < data.length; i++)
					try
					{
						sw.write(data[i] + "\n");
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
				try
				{
					sw.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * openFileInput serves as an existence check. A file is written only when opening it
		 * throws FileNotFoundException, so files already present are kept.
		 */
		private void checkFile()
		{
			try
			{
				openFileInput("template");
			} catch (FileNotFoundException e)
			{
				String[] data = { "Привет!", "Как дела?",
						"Не могу говорить. Перезвоню." };
				try
				{
					OutputStream outStream = openFileOutput("template",
							Context.MODE_PRIVATE);
					OutputStreamWriter sw = new OutputStreamWriter(outStream);
					for (int i = 0; i < data.length; i++)
						try
						{
							sw.write(data[i] + "\n");
						} catch (IOException e1)
						{
							e1.printStackTrace();
						}
					try
					{
						sw.close();
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
				} catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}
			}
			try
			{
				openFileInput("phoneMask");
			} catch (FileNotFoundException e)
			{
				// Each "mask=" line starts a group, and the pattern lines after it belong to that
				// group.
				String[] maskData = { "mask=ru", "79[0-9]{9,9}", "mask=sng",
						"77[0-9]{9}", "99[4|8|5|6|2][0-9]{8}",
						"37[4|5|2|1|0|3][0-9]{8}", "380[0-9]{8}" };
				try
				{
					OutputStream outStream = openFileOutput("phoneMask",
							Context.MODE_PRIVATE);
					OutputStreamWriter sw = new OutputStreamWriter(outStream);
					for (int i = 0; i < maskData.length; i++)
						try
						{
							sw.write(maskData[i] + "\n");
						} catch (IOException e1)
						{
							e1.printStackTrace();
						}
					try
					{
						sw.close();

					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
					// The mask revision is reset to "0" only when the default masks were just
					// written.
					pref.setString("maskrevision", "0");
				} catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}
			}

		}

		@Override
		protected void onDestroy()
		{
			// Stop billing, drop mHandler from the shared list, cancel the refresh loop and
			// unregister the callback, all before unbinding. Each failing step is skipped and the
			// rest still run.
			try
			{
				BillingHelper.stopService();// закрываем сервис биллинга
			} catch (Exception e)
			{
			}
			;
			InternetRequest.statusBarHandlers.remove(mHandler);
			mHandler.removeMessages(MSG_SET_ACTIV);
			try
			{
				smsService.unregisterClientCallback(mCallback);
			} catch (Exception e)
			{
			}
			unbindService(svcConn);
			super.onDestroy();
		}

		/**
		 * Each call moves one step along the rotation. A step whose preference is off calls this
		 * method again straight away. Every call raises statusbarStep and the default case does
		 * not recurse, so recursion stops within four levels.
		 */
		protected void switchStatusText()
		{
			statusbarStep++;
			if (!InternetRequest.status.equals("Error"))
			{
				switch (statusbarStep)
				{
				case 1:
					if (pref.getBoolean("pref_activeto_show"))
					{
						if (InternetRequest.activeTo != null
								&& InternetRequest.activeTo.trim().length() > 0)
						{
							// activeTo is read by position: day from characters 0–1, month from
							// 3–4, year from 6–9. getYear counts from 1900, so the parsed year is
							// reduced by 1900 before comparing. A past date turns the text
							// Badtext; otherwise the earlier Goodtext stays.
							Date date = new Date();
							int now_day = date.getDate();
							int now_month = date.getMonth() + 1;
							int now_year = date.getYear();
							String day = InternetRequest.activeTo.substring(0, 2);
							String month = InternetRequest.activeTo.substring(3, 5);
							String year = InternetRequest.activeTo.substring(6, 10);
							accInfo.setText(getString(R.string.unlim_sms)
									+ InternetRequest.activeTo);
							accInfo.setTextColor(getResources().getColor(
									R.color.Goodtext));
							if (Integer.parseInt(year) - 1900 < now_year)
							{
								accInfo.setTextColor(context.getResources()
										.getColor(R.color.Badtext));
							} else if (Integer.parseInt(year) - 1900 == now_year)
							{
								if (Integer.parseInt(month) < now_month)
								{
									accInfo.setTextColor(getResources().getColor(
											R.color.Badtext));
								} else if (Integer.parseInt(month) == now_month)
								{
									if (Integer.parseInt(day) < now_day)
									{
										accInfo.setTextColor(getResources()
												.getColor(R.color.Badtext));
									} else
									{
										accInfo.setTextColor(getResources()
												.getColor(R.color.Goodtext));
									}
								}
							}
							break;
						} else
						{
							// With no paid-until date, the remaining SMS count is shown. A count
							// that fails to parse stays -1 and shows as no SMS left.
							if (InternetRequest.status.length() > 0)
							{
								if (InternetRequest.smsLeft != null
										&& InternetRequest.smsLeft.length() > 0)
								{
									int smsLeft = -1;
									try
									{
										smsLeft = Integer
												.parseInt(InternetRequest.smsLeft);
									} catch (Exception e)
									{
									}
									if (smsLeft > 0)
									{
										accInfo.setText(String.format(
												getString(R.string.left_sms),
												InternetRequest.smsLeft));
										accInfo.setTextColor(getResources()
												.getColor(R.color.Neturaltext));
									} else
									{
										accInfo.setText(getString(R.string.no_sms));
										accInfo.setTextColor(getResources()
												.getColor(R.color.Badtext));
									}
								} else
									accInfo.setText(getString(R.string.unlim_sms)
											+ "??");
							}
						}
						break;
					} else
					{
						switchStatusText();
					}
					break;
				case 2:
					if (pref.getBoolean("pref_smsleftsng_show"))
					{
						if (InternetRequest.smsLeftSNG != null
								&& InternetRequest.smsLeftSNG.length() > 0)
						{
							int smsLeft = -1;
							try
							{
								smsLeft = Integer.parseInt(InternetRequest.smsLeftSNG);
							} catch (Exception e)
							{
							}
							if (smsLeft > 0)
							{
								accInfo.setText(String.format(
										getString(R.string.left_sms_sng),
										InternetRequest.smsLeftSNG));
								accInfo.setTextColor(getResources().getColor(
										R.color.Neturaltext));
							} else
							{
								accInfo.setText(getString(R.string.no_sms_sng));
								accInfo.setTextColor(getResources().getColor(
										R.color.Badtext));
							}
						} else
							accInfo.setText("СНГ СМС ??");
						break;
					} else
					{
						switchStatusText();
					}
					break;
				case 3:
					// Besides the text, this step sets the ad banner's visibility: visible once
					// the ad-free date has passed, hidden while it is still ahead.
					View adLayout = findViewById(R.id.adLayout);
					if (InternetRequest.NoAdTo != null
							&& InternetRequest.NoAdTo.length() > 0)
					{
						Date date = new Date();
						int now_day = date.getDate();
						int now_month = date.getMonth() + 1;
						int now_year = date.getYear();
						String day;
						String month;
						String year;
						try
						{
							day = InternetRequest.NoAdTo.substring(0, 2);
							month = InternetRequest.NoAdTo.substring(3, 5);
							year = InternetRequest.NoAdTo.substring(6, 10);
						} catch (Exception e)
						{
							// If the date cannot be cut into parts, the step ends with no change
							// to text or ads.
							break;
						}
						if (Integer.parseInt(year) - 1900 < now_year)
						{
							if (pref.getBoolean("pref_noadto_show"))
								accInfo.setTextColor(context.getResources()
										.getColor(R.color.Badtext));
						} else if (Integer.parseInt(year) - 1900 == now_year)
						{
							if (Integer.parseInt(month) < now_month)
							{
								if (pref.getBoolean("pref_noadto_show"))
									accInfo.setTextColor(getResources()
											.getColor(R.color.Badtext));
								adLayout.setVisibility(View.VISIBLE);
							} else if (Integer.parseInt(month) == now_month)
							{
								if (Integer.parseInt(day) < now_day)
								{
									if (pref.getBoolean("pref_noadto_show"))
										accInfo.setTextColor(getResources()
												.getColor(R.color.Badtext));
									adLayout.setVisibility(View.VISIBLE);
								} else
								{
									adLayout.setVisibility(View.GONE);
									if (pref.getBoolean("pref_noadto_show"))
										accInfo.setTextColor(getResources()
												.getColor(R.color.Goodtext));
								}
							} else
							{
								adLayout.setVisibility(View.GONE);
								if (pref.getBoolean("pref_noadto_show"))
									accInfo.setTextColor(getResources().getColor(
											R.color.Goodtext));
							}
						} else
						{
							adLayout.setVisibility(View.GONE);
							if (pref.getBoolean("pref_noadto_show"))
								accInfo.setTextColor(getResources().getColor(
										R.color.Goodtext));
						}
						// With its preference off, this step only updates the ads and moves
						// straight on to the next step.
						if (!pref.getBoolean("pref_noadto_show"))
							switchStatusText();
						else
							accInfo.setText(getString(R.string.unlim_adfree)
									+ InternetRequest.NoAdTo);
					} else
					{
						if (pref.getBoolean("pref_noadto_show"))
							accInfo.setText(getString(R.string.unlim_adfree)
									+ "??");
						// With no ad-free date, ads show only for an active account that has a
						// paid-until date.
						if (InternetRequest.active
								&& InternetRequest.activeTo != null
								&& InternetRequest.activeTo.length() > 0
								&& (InternetRequest.NoAdTo == null || InternetRequest.NoAdTo
										.length() == 0))
							adLayout.setVisibility(View.VISIBLE);
						switchStatusText();
					}
					break;

				default:
					// If all three optional lines are off, a fixed online message is shown.
					// Otherwise the counter is reset, so the next call starts again at step 1.
					if (!(pref.getBoolean("pref_noadto_show")
							| pref.getBoolean("pref_smsleftsng_show") | pref
								.getBoolean("pref_activeto_show")))
					{
						accInfo.setText("Сервер онлайн");
						accInfo.setTextColor(getResources().getColor(
								R.color.Goodtext));
						accImage.setImageResource(R.drawable.send_inet);
					} else
					{
						statusbarStep = 0;
					}
					break;
				}
			}
		}

		/**
		 * The send mode is the index of the saved "Send type" within the send_type array, and 0 if
		 * none matches. Modes 0 and 2 depend on the server state and mode 1 always shows the SIM
		 * route. Having no network forces InternetRequest.active to false first.
		 */
		public void updateStatusBar(TextView accInfo, ImageView accImage)
		{
			String send = pref.getString("Send type");
			String[] StrMode = getResources().getStringArray(R.array.send_type);
			int send_mode = 0;
			for (int i = 0; i < StrMode.length; i++)
			{
				if (StrMode[i].equals(send))
				{
					send_mode = i;
					break;
				}
			}
			if (!InternetRequest.isOnline(getBaseContext()))
				InternetRequest.active = false;
			if (send_mode == 2 | send_mode == 0)
			{
				if (!InternetRequest.active)
				{
					// While inactive it asks for a server check, and its reply comes back through
					// mHandler.
					InternetRequest.CheckServer(getBaseContext(), mHandler);
					if (send_mode == 0)
					{
						accImage.setImageResource(R.drawable.send_inet);
					} else
					{
						accInfo.setText(getString(R.string.thru_sim));
						accImage.setImageResource(R.drawable.send_gsm);
					}

				} else
				{
					if (send_mode == 0)
						accImage.setImageResource(R.drawable.send_inet);
					else
						accImage.setImageResource(R.drawable.send_auto);

					// An account error shows the register or blocked text and returns early, so
					// the rotation does not overwrite it.
					if (InternetRequest.status.equals("ERROR"))
					{
						if (InternetRequest.info.equals("Bad Auth") |
								InternetRequest.info.equals("Accaunt INACTIVE") |
								InternetRequest.info.equals("Bad deviceID"))
						{
							accInfo.setText("Зарегистрируйтесь!");
						}
						if (InternetRequest.info.equals("Accaunt BLOCKED"))
						{
							accInfo.setText("Аккаунт заблокирован!");
						}

						accInfo.setTextColor(context.getResources().getColor(
								R.color.Badtext));
						return;
					}
					switchStatusText();
				}

			}

			if (send_mode == 1)
			{
				accInfo.setText(getString(R.string.thru_sim));
				accImage.setImageResource(R.drawable.send_gsm);
				accInfo.setTextColor(getResources().getColor(
						R.color.ContactText));
			}
		}

		@Override
		protected void onStart()
		{
			super.onStart();
			// Checks the server each time the activity becomes visible.
			InternetRequest.CheckServer(getBaseContext(), mHandler);
		}

		@Override
		protected void onResume()
		{
			if (changeMode == -1)
			{
				findViewById(R.id.relativeLayout6).setVisibility(View.GONE);
				statusBar.setVisibility(View.VISIBLE);
			} else
			{
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				findViewById(R.id.relativeLayout6).setVisibility(View.VISIBLE);
				statusBar.setVisibility(View.GONE);
				switch (changeMode)
				{
				// A stored progress of 0 is treated as unset and shown as 50.
				case 0:
					int size = pref.getInt("2131230744_progress");
					if (size == 0)
						size = 50;
					textSize.setProgress(size);
					break;
				case 1:
					if (pref.getInt("2131230745_progress") == 0);
					textSize.setProgress(pref.getInt("2131230745_progress"));
					break;
				}
			}

			// On first run, default preferences are written before the terms dialog appears.
			// Declining closes the activity; accepting marks firstRun and starts registration only
			// if the server is active.
			if (!pref.getBoolean("firstRun"))
			{
				pref.setBoolean(R.string.statusbar_show, true);
				pref.setBoolean(R.string.pref_show_statusbar, true);
				pref.setBoolean("pref_activeto_show", true);
				pref.setBoolean("pref_device_del", true);
				pref.setBoolean(R.string.Statusbar_sound, true);
				pref.setBoolean(R.string.Statusbar_vibrate, true);
				pref.setBoolean("pref_notify_block", true);
				LinearLayout layout = new LinearLayout(this);
				TextView question = new TextView(this);
				ScrollView scrollView = new ScrollView(this);
				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				layout.setBackgroundColor(getResources().getColor(
						android.R.color.background_light));
				layout.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
				question.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				question.setTextColor(Color.BLACK);
				question.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				question.setText(Html
						.fromHtml("<b>Правила использования приложения «SMS Центр»<br><br></b>Приложение предназначено для отправки SMS на номера российских операторов сотовой связи, а также на номера операторов СНГ. "
								+ "Список поддерживаемых операторов СНГ доступен на сайте provider.example. Приложение предназначено только для частного использования. Запрещается использование приложения "
								+ "для отправки SMS:<br>.         в коммерческих целях.<br>.         в целях, запрещенных российским и международным законодательством.<br>"
								+ ".         от номера телефона, не принадлежащего пользователю.<br>Сервис «SMS центр» не несет ответственности "
								+ "за содержание текста сообщений. Пользователь программы «SMS центр» несет полную персональную правовую ответственность"
								+ " за нарушение законодательства и указанных правил с использованием приложения «SMS Центр».<br> В случае нарушения указанных правил, аккаунт пользователя блокируется без возврата оплаты.<br> «SMS Центр» имеет право отправлять информационные SMS пользователю, но не чаще, чем 1 раз в месяц."
								+ "<br>Запрещается вносить изменения в программный код приложения «SMS Центр».  Аккаунты пользователей, использующих  приложение с измененным кодом блокируются без возврата оплаты."
								+ "      <br> «SMS Центр» имеет право изменить количество бесплатных SMS, стоимость использования услуги и правила тарификации отправки SMS."));
				scrollView.addView(question);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(5, 0, 0, 0);
				layout.addView(scrollView, layoutParams);
				AlertDialog.Builder welcome = new AlertDialog.Builder(this);
				welcome.setCancelable(false);
				AlertDialog.Builder reg = new AlertDialog.Builder(this);
				reg.setCancelable(false);
				AlertDialog.Builder reg2 = new AlertDialog.Builder(this);
				reg2.setCancelable(false);
				welcome.setView(layout);
				welcome.setTitle("Условия");
				welcome.setNegativeButton("Не принимаю",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0,
									int arg1)
							{
								finish();
							}
						});
				welcome.setPositiveButton("Принимаю",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0,
									int arg1)
							{
								pref.setBoolean("firstRun", true);
								if (InternetRequest.active)
									reg.show();
							}
						});
				welcome.show();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View register1 = inflater.inflate(R.layout.register1, null);
				final EditText regText = (EditText) register1
						.findViewById(R.id.editText1);
				reg.setTitle("Мой номер");
				reg.setView(register1);
				reg.setNegativeButton("Пропустить", null);
				reg.setPositiveButton("Далее",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0,
									int arg1)
							{
								String phoneNo = regText.getText().toString();
								if (const_string.check_phoneNo(phoneNo))
								{
									phoneNo = const_string.build_number(phoneNo);
									new Register(SMSClient.this, phoneNo,
											mHandler);
								} else
									Toast.makeText(SMSClient.this,
											"Не верный номер телефона",
											Toast.LENGTH_SHORT).show();
								reg2.show();
							}
						});

				View register2 = inflater.inflate(R.layout.register2, null);
				final EditText regText2 = (EditText) register2
						.findViewById(R.id.editText1);
				reg2.setTitle("Мой номер");
				reg2.setView(register2);
				reg2.setNegativeButton("Пропустить", null);
				reg2.setPositiveButton("Завершить",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0,
									int arg1)
							{
								// As in the status-bar flow, the code step takes its number from
								// the "number" preference, not from the first dialog's field.
								String phoneNo = pref.getString("number");
								String code = regText2.getText().toString();
								if (const_string.check_phoneNo(phoneNo))
								{
									new RegisterEnd(SMSClient.this, phoneNo,
											mHandler, code);
								} else
									Toast.makeText(SMSClient.this,
											"Не верный номер телефона",
											Toast.LENGTH_SHORT).show();
							}
						});
			} else
			{
				// After the first run, the status bar follows the user's show/hide preference.
				if (pref.getBoolean(R.string.pref_show_statusbar))
				{
					statusBar.setVisibility(View.VISIBLE);
				} else
					statusBar.setVisibility(View.GONE);

			}
			isRunning = true;
			// Puts back the text saved by onPause. The five-second loop replaces it later.
			accInfo.setText(tmpStatus);
			super.onResume();
		}

		/** Вызывается при паузе или завершении. */
		@Override
		protected void onPause()
		{
			isRunning = false;
			tmpStatus = accInfo.getText().toString();
			super.onPause();
		}
		
		/**
		 * Метод вызывается после возврата из других активити.
		 */
		@Override
		public void onActivityResult(int reqCode, int resultCode, Intent data)
		{
			// Returning from compose, drafts or settings refreshes the draft cache and redraws the
			// list.
			if (adapter != null){
				DraftCache.getInstance().refresh();
				adapter.notifyDataSetChanged();
			}
			super.onActivityResult(reqCode, resultCode, data);
		}

		/** Создаем меню. */
		public boolean onCreateOptionsMenu(Menu menu)
		{
			getMenuInflater().inflate(R.menu.cons_mmenu, menu);
			return super.onCreateOptionsMenu(menu);
		}

		
		
		/**
		 * Ф-ция установки адаптера списка с помощью курсора.
		 */
		private void adapterLoad(Cursor cursor)
		{
			// The current smsService is passed at construction, so the adapter has no service if
			// this runs before binding.
			adapter = new ConversationAdapter(this, cursor, smsService);
			lView.setAdapter(adapter);
		}

		private void startSearch(){
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			String[] items = {"Поиск по имени", "Поиск сообщения"};
			build.setTitle("Поиск");
			build.setItems(items, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					
					// The item index becomes searchMode: 0 searches by contact, 1 by message text.
					searchMode = which;
					find_state = true;
					btnNew.setVisibility(View.INVISIBLE);
					findClose.setVisibility(View.VISIBLE);
					findFind.setVisibility(View.VISIBLE);
					textFind.setVisibility((View.VISIBLE));
					InputMethodManager inputManager = (InputMethodManager)
					               getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, 0);
					textFind.requestFocus();
					
				}
			});
			build.show();
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			
		    switch (item.getItemId()){        
		    
		        case R.id.create:
		        	common.Conservation_Load_A("", null);
		        	return true;                                    
		        case R.id.find:
		        	startSearch();
		        	return true;
		        case R.id.settings:
		        	Intent i = new Intent();
		        	i.setClass(getBaseContext(), PreferencesMain.class);
		        	
		        	startActivityForResult(i,0);
		        	return true;
		        case R.id.payment:
		        	PayMent(this);
		        	return true;
		        case R.id.tapjoy:
		        	startActivity(new Intent(SMSClient.this,TapJoyActivity.class));
		        	return true;
		        case R.id.draft:
		    		Intent intentDraft = new Intent();
		        	intentDraft.setClass(getBaseContext(), SMSDraft.class);
		        	startActivityForResult(intentDraft,0);
		        	return true;
		        case R.id.delete_threads:
		        	Dialogs.YesNoDialog(this, "Внимание!", "Удалить все сообщения?", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Cursor mCursor = managedQuery(
									Uri.parse("content://mms-sms/conversations?simple=true"),
									null, null/* query */, null,
									"date DESC");
							// The confirmed action reads every conversation's id, including
							// threads with no messages, since this query has no selection.
							String[] ids = new String[mCursor.getCount()];
							mCursor.moveToFirst();
							for(int i = 0 ; i < ids.length; i++)
							{
								ids[i] = Integer.toString(mCursor.getInt(mCursor.getColumnIndex(Conversation.ID)));
								mCursor.moveToNext();
							}
							// DeleteTask gets a null second argument and the selection locked=0,
							// and reports through mHandler.
							new DeleteTask(SMSClient.this, null, mHandler, "locked=0");
						}}, DIALOG_NO);
		        	return true;
		    }               
		    return super.onOptionsItemSelected(item);
		}
		
		/**
		 * Диалог платежей, активити для добавления содержимого добавляется от
		 * туда
		 */
		private void PayMent(Context context)
		{
			// The completion handler is set before the tariff list loads, so a purchase started
			// from the Alina screen reports back to mTransactionHandler.
			startService(new Intent(context, BillingService.class));
			BillingHelper.setCompletedHandler(mTransactionHandler);
			new DownloadTarifAndroid(context, mHandler);
		}

		/**
		 * The constructor starts the work at once: ProgressThread runs DownloadTarifAndroidWork,
		 * which calls doInBackground, and that posts DownloadTarifAndroidResult through the
		 * handler. count is filled by the result Runnable.
		 */
		static class DownloadTarifAndroid
		{
			private Handler handler;
			Context context;
			xml_upaysms tarif_list;
			int count = 0;

			DownloadTarifAndroid(Context context, Handler mHandler)
			{
				this.context = context;
				this.handler = mHandler;
				ProgressThread pth = new ProgressThread(context, mHandler,
						"Загрузка данных...");
				pth.init(new DownloadTarifAndroidWork(this));
				pth.start();
			}

			/**
			 * Any exception while fetching is swallowed and nothing is posted, so the user sees no
			 * message.
			 */
			protected Boolean doInBackground(String... show)
			{
				Boolean b = false;
				try
				{
					tarif_list = new xml_upaysms("?operation=tarifandroid&deviceid="+ InternetRequest.deviceId_A());
					Runnable r = new DownloadTarifAndroidResult(this);

					handler.post(r);

					b = true;
				} catch (Exception e)
				{
				}

				return b;
			}
		}

		public static class Register
		{
			private Handler handler;
			Context context;
			String phoneNo;

			public Register(Context context, String phoneNo, Handler mHandler)
			{
				this.context = context;
				this.phoneNo = phoneNo;
				this.handler = mHandler;
				ProgressThread pth = new ProgressThread(context, mHandler,
						"Загрузка данных...");
				pth.init(new RegisterWork(this));
				pth.start();
			}

			/**
			 * Registration_A leaves its outcome in InternetRequest.status and info, which
			 * RegisterResult reads on the handler thread. An exception means no result is posted.
			 */
			protected Boolean doInBackground(String... show)
			{
				Boolean b = false;
				try
				{
					InternetRequest.Registration_A(phoneNo);
					Runnable r = new RegisterResult(this);

					handler.post(r);

					b = true;
				} catch (Exception e)
				{
				}

				return b;
			}

		}

		public static class RegisterEnd
		{
			Context context;
			String phoneNo;
			private Handler handler;

			public RegisterEnd(Context context, String phoneNo,
					Handler mHandler, String... params)
			{
				this.context = context;
				this.phoneNo = phoneNo;
				this.handler = mHandler;
				ProgressThread pth = new ProgressThread(context, mHandler,
						"Загрузка данных...");
				pth.init(new RegisterEndWork(this, params));
				pth.start();
			}

			/**
			 * params[0] is the confirmation code. With no params, the index throws, the exception
			 * is swallowed and no result is posted.
			 */
			protected Boolean doInBackground(String... params)
			{
				Boolean b = false;
				try
				{
					InternetRequest.Registration_A_PWD(phoneNo, params[0]);
					Runnable r = new RegisterEndResult(this);
					handler.post(r);

					b = true;
				} catch (Exception e)
				{
				}

				return b;
			}

		}

		/**
		 * Готовит всплывающее окно выбора действий по смс.
		 */

		@Override
		protected void onPrepareDialog(int id, Dialog d)
		{
			switch (id)
			{
			// mItems is the array shared with SMSClientCommon, so setting item 3 here changes it
			// for every user of that array.
			case DIALOG_POPUP:
				d.setTitle(conv.DATA_CONTACTNAME);
				if (conv.DATA_CONTACTID == -1)
					mItems[3] = "Добавить контакт";
				else
					mItems[3] = "Посмотреть контакт";
				break;
			default:
				break;
			}
		}

		@Override
		protected Dialog onCreateDialog(int id)
		{
			// Dialog creation is delegated with the current conversation and mHandler.
			return common.onCreateDialog(id, conv, mHandler);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    switch (keyCode) {
		        case KeyEvent.KEYCODE_SEARCH:
		        	startSearch();
		            return false;
		        case KeyEvent.KEYCODE_HOME:
		        	try {
		                this.finalize();
		              } catch (Throwable e) {

		                e.printStackTrace();
		              }
		        	return false;
		        // While searching, Back closes the search bar and never reaches super.onKeyDown.
		        // Otherwise it falls through to the default handling.
		        case KeyEvent.KEYCODE_BACK:
		        	
		        	if(find_state)
		        	{
		        		findClose.performClick();
		        		find_state = false;
		        		return false;
		        	}
		        default:
		            return super.onKeyDown(keyCode, event);
		    }
		}

		@Override
		public void InitViews()
		{
			// The only place these views are assigned. onCreate, onResume and the status bar all
			// dereference them.
			accInfo = (TextView) findViewById(R.id.accInfo);
			accImage = (ImageView) findViewById(R.id.imageView1);
			findClose = (ImageButton) findViewById(R.id.findclose);
			findFind = (ImageButton) findViewById(R.id.findfind);
			textFind = (EditText) findViewById(R.id.findtext);
			textSize = (SeekBar) findViewById(R.id.seekBar1);
			seekClose = (ImageButton) findViewById(R.id.button2);
			lView = (ListView) findViewById(R.id.listView1);			
		}

		@Override
		public void InitHandlers()
		{
			
		}

		@Override
		public int getLayout()
		{
			return R.layout.main;
		}

		


	}
