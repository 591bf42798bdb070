/*
 * Receives incoming SMS broadcasts and defers their handling by three seconds. onReceive saves the
 * context, the PDUs, a fresh RecipientCache and a goAsync result in fields. It then posts message
 * 5 to mHandler with a delay. The handler decodes every PDU, increments UNREAD_COUNT and refreshes
 * the shortcut widget. It can then post a status-bar notification and start DesktopNotify before
 * calling pending.finish(). The fields carry all state from onReceive to the handler, so they must
 * be set before the delayed message is posted.
 */
package uplay.SMSCenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.Date;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.Widgets.ShortcutWidget;

public class sms_reciever extends BroadcastReceiver{
	/**
	 * Ends up holding the timestamp of the last decoded PDU, which is passed to DesktopNotify as
	 * its date.
	 */
	long Time = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		//---get the SMS message passed in---
		mContext = context;
		Bundle bundle = intent.getExtras();        
		
		// Without extras nothing is scheduled and goAsync is never called, so the broadcast ends
		// right away.
		if (bundle != null)
			{
				pref = new Preferences(mContext);
				//---retrieve the SMS message received---
	            pdus = (Object[]) bundle.get("pdus");   
	            // The array is only sized here; the handler fills it in the same order as pdus.
	            msgSMS = new SmsMessage[pdus.length];
	            recipientCache = new RecipientCache();
				// The handler asks this cache for the sender's name first, before querying
				// SMSReader.
				recipientCache.init(new Date(), context);				
				//Разбор сообщений выполняется в mHandler с задержкой; приёмник ждёт его
				pending = goAsync();
				Message autoDetachMsg = Message.obtain();
				autoDetachMsg.what = 5;
				// A delay of 3000 ms; the handler runs case 5 only for what 5.
				mHandler.sendMessageDelayed(autoDetachMsg, 3000);
				
			}   
	}
	
	private static final String TAG = "класс sms_reciever";
	Context mContext;
	Preferences pref;
	public static final int NOTIFICATION_ID = 15664;
	private RecipientCache recipientCache;
	SmsMessage[] msgSMS = null;
	String str = null; 
	Object[] pdus = null;
	PendingResult pending;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the receiver, so
	 * handleMessage runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = ""; 
			String address = "";
			switch (msg.what) {
			case 5:
				// For a multipart SMS the bodies are joined into message, while address and Time
				// come from the last part.
				for (int i=0; i<msgSMS.length; i++)
		            {            
		                msgSMS[i] = SmsMessage.createFromPdu((byte[])pdus[i]);        
		                
		                str += msgSMS[i].getOriginatingAddress();                     
		                str += " : ";
		                str += msgSMS[i].getMessageBody().toString();
		               message += msgSMS[i].getMessageBody().toString(); 
		                Log.i(TAG, msgSMS[i].getUserData().toString());
		                address = msgSMS[i].getOriginatingAddress();
		                str += "\n";

		                	Time = msgSMS[i].getTimestampMillis();       		                
		            } 
				//Статус - бар
					NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				
					//звук
					String ring = pref.getString("SMSRingtone");
					Log.i(TAG + " cvc",ring);
					
					
					
					// The unread count is raised before the notification is built, so the first
					// unread message gives count 1.
					int mCount = pref.getInt("UNREAD_COUNT") + 1;
					pref.setInt("UNREAD_COUNT", mCount);
					
					ShortcutWidget.Update(mContext);
					
					String contactName = null;
					// When this setting is off, no notification is posted and contactName stays
					// null; that null name is still sent to DesktopNotify.
					if(pref.getBoolean(R.string.statusbar_show))
					{
						
									try {
										// The name is looked up in the cache, then through
										// SMSReader. A null or empty result falls back to the raw
										// address, and so does any exception.
										contactName = recipientCache.addressToName(address);
										
										if (contactName == null) 
										{
											//Если имя отправителя в кеше не найдено, то делаем запрос
											contactName = SMSReader.getContactNameFromNumber(mContext, address);
											if (contactName == null)
												contactName = address;
										}
										else
											if (contactName.length() == 0)
											{
												contactName = SMSReader.getContactNameFromNumber(mContext, address);
												if (contactName.length() == 0)
													contactName = address;
											}
									} catch (Exception e) {contactName = address;}    
					Context context = mContext;
					int count = mCount;
					
					//Задаем действие на нажатие статус-бара
					Intent notificationIntent = null;
					
					
					CharSequence tickerText = null; // Text that appears in the status bar 
					CharSequence title = null; // Message's title  
					CharSequence text = null;
					
					// With one unread message, the tap opens that sender's SMSChat thread; with
					// more, it opens SMSClient and shows the unread count.
					if(count <= 1) {
						
						
						String Thread_ID = String.valueOf(SMSChat.findThreadIdFromAddress(mContext, address));
						//open sms chat of sender
						notificationIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
						notificationIntent.putExtra("thread_id", Thread_ID);
						notificationIntent.setClass(context, SMSChat.class);
						
						tickerText = contactName + ": " + message;
						
						//Имя отправителя в заголовок
						title = contactName;
						//Если имя пустое, то ставим «Неизвестно»
						if (title.length()==0)
							title=context.getResources().getString(android.R.string.unknownName);
									
						//если новых сообщений 1, то показываем само сообщение в описании
						text = message; 
						
					} else {
						//open the SMS client
						notificationIntent = new Intent(mContext, SMSClient.class);
						tickerText = contactName + ": " + message;
						title = "Новое сообщение";
						text = "Непрочитанных сообщений: " +Integer.toString(count);
						
					}
					
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its extras with those of the newest message.
					PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					// Setups the LED color to red (FF0000) and how quickly to flash. 
				    int notificationColor = 0xffff0000;
				    // The LED is set to red, switching on and off every 100 ms.
				    int notificationFlashRate = 100;
					// Create notification object
					int icon = R.drawable.inputicon; 
					
					long when = System.currentTimeMillis();
					
					Notification notification = new Notification(icon, tickerText, when);
					notification.ledARGB = notificationColor;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
					notification.ledOnMS = notificationFlashRate;
					notification.ledOffMS = notificationFlashRate;
					// Vibrate function
					if (pref.getBoolean(R.string.Statusbar_vibrate))
					{
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					// Звук
					if (pref.getBoolean(R.string.Statusbar_sound))
					{
						// An empty ringtone preference uses the system default sound; otherwise
						// the stored string is parsed as a URI.
						if (ring.length() == 0)
			    			notification.defaults |= Notification.DEFAULT_SOUND;
			    		else 
			    			{			    				
			    			notification.sound = Uri.parse(ring);
			    			}
					}
					
					notification.setLatestEventInfo(context, title, text, pintent);
					// The fixed tag and ID make each new message replace the earlier notification
					// instead of adding another one.
					mNotificationManager.notify("SMS_01_CENTER", NOTIFICATION_ID, notification);
					 
					}
					 
					try {
					// The popup appears only when SMSClient is not running. NEW_TASK is required
					// because the activity is started from a non-activity context.
					if (pref.getBoolean(R.string.desktop_show))
							if (!SMSClient.isRunning)
								{
									Intent i = new Intent(mContext, DesktopNotify.class);
									String addresses[] = {address};
									i.putExtra("address", addresses);
									String messages[] = {message};
									i.putExtra("message", messages);
									String names[] = {contactName};
									i.putExtra("name", names);
									long dates[] = {Time};
									i.putExtra("date", dates);
									i.addFlags(Intent.FLAG_FROM_BACKGROUND);
									i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(i);
									

									}
					} catch (Exception e) {}
					// Releases the broadcast held by goAsync, as the final step of case 5.
					pending.finish();
				break;
			}
		}
	}; 
}
