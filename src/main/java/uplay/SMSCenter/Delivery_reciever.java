/*
 * Handles a delivery report broadcast whose "DATA" extra holds a message id at index 0 and an
 * address at index 1. onReceive writes status -2 to that SMS row, builds a RecipientCache and
 * keeps the broadcast open with goAsync. Three seconds later the handler posts a "delivered"
 * notification with sound and vibration chosen by preferences. It then sleeps one second,
 * broadcasts a KILL action and finishes the pending result.
 */
package uplay.SMSCenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import uplay.SMSCenter.Preferences_A.Preferences;

public class Delivery_reciever extends BroadcastReceiver
{

	private RecipientCache recipientCache;
	private Context context;
	private String[] data;
	private Preferences pref;
	private PendingResult pending;

	/**
	 * Created with the no-argument constructor, the handler runs on the thread that created the
	 * receiver, and the one-second sleep blocks that thread. Only message 5 is handled.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 5:
				{
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					int icon = R.drawable.pushicon;
					long when = System.currentTimeMillis();

					// Falls back to the raw address when the cache has no name for it.
					String name = recipientCache.addressToName(data[1]);

					if (name == null)
					{
						name = data[1];
					}

					CharSequence tickerText = name + ": доставлено";

					CharSequence contentTitle = "Сообщение";
					CharSequence contentText = tickerText;

					// A tap opens SMSChat with an smsto: URI. Request code 0 with
					// FLAG_UPDATE_CURRENT reuses one pending intent and updates its extras.
					final Intent notificationIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("smsto:" + data[1]));
					notificationIntent.setClass(context, SMSChat.class);

					PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					final Notification notification = new Notification(icon, tickerText, when);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

					// Sound is added only when the delivery-sound preference is on. An empty ring
					// value uses the default sound; otherwise the value is parsed as a URI.
					String ring = pref.getString("delivery_ring");
					if (pref.getBoolean(R.string.pref_delivery_sound))
					{
						if (ring.length() == 0) notification.defaults |= Notification.DEFAULT_SOUND;
						else
							notification.sound = Uri.parse(ring);

					}
					if (pref.getBoolean(R.string.pref_delivery_vibra))
					{
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}

					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

					// The tag and id are fixed, so each new delivery notice replaces the previous
					// one.
					nm.notify("SMS_01_CENTER", NOTIFICATION_DELIVERY, notification);
					
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					Intent i = new Intent();
					i.setAction("uplay.smsclient.delivery.KILL");
					context.sendBroadcast(i);
					// Ends the asynchronous broadcast started by goAsync in onReceive.
					pending.finish();
				}
					break;
			}
		}
	};

	public void onReceive(Context context, Intent intent)
	{
		this.data = intent.getExtras().getStringArray("DATA");
		this.context = context;
		this.pref = new Preferences(context);

		ContentValues values = new ContentValues();
		// Marks the row whose _id is data[0] with status "-2".
		values.put("status", "-2");
		context.getContentResolver().update(Uri.parse("content://sms"), values, "_id = ?",
				new String[] { data[0] });

		
		recipientCache = new RecipientCache(new Date());
		recipientCache.init(new Date(), context);

		// The handler reads context, data and pref from the fields set above, 3000 ms later,
		// while the broadcast is kept pending.
		pending = goAsync();
		handler.sendEmptyMessageDelayed(5, 3000);
	}

	public static final String DELIVERY = "uplay.smsclient.delivery.TEST";
	/**
	 * Notification id, used together with the "SMS_01_CENTER" tag.
	 */
	public static final int NOTIFICATION_DELIVERY = 2323;
}
