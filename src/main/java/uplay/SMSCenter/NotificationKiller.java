/*
 * Receiver that removes the delivery-report notification when the pref_delivery_hide setting is
 * on; otherwise the broadcast is ignored.
 */
package uplay.SMSCenter;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uplay.SMSCenter.Preferences_A.Preferences;

public class NotificationKiller extends BroadcastReceiver{
	public static final String DELIVERY_KILL = "uplay.smsclient.delivery.KILL";
	@Override
	public void onReceive(Context context, Intent intent) {
		Preferences pref = new Preferences(context);
		if(pref.getBoolean(R.string.pref_delivery_hide))
		{
			NotificationManager mNM=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Both the tag and the id must match the ones used when the notification was posted,
			// or nothing is cancelled.
			mNM.cancel("SMS_01_CENTER",Delivery_reciever.NOTIFICATION_DELIVERY);
			Log.i("NOTIFICATION KILLER","killed: 2323");
		}
	}
}
