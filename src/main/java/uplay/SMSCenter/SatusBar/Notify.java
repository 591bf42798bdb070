/*
 * Cancels the status-bar notification tagged SMS_01_CENTER with id sms_reciever.NOTIFICATION_ID
 * through the system NotificationManager.
 */
package uplay.SMSCenter.SatusBar;

import android.app.NotificationManager;
import android.content.Context;

import uplay.SMSCenter.sms_reciever;

public class Notify{
	public static void CloseNotify(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel("SMS_01_CENTER", sms_reciever.NOTIFICATION_ID);
	}
}
