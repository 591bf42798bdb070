package uplay.SMSCenter.SatusBar;

import android.app.NotificationManager;
import android.content.Context;

public class Notify{
	public static void CloseNotify(Context ctx) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) ctx.getSystemService(ns);
		// Cancels only the notification posted with this exact tag and id pair.
		nm.cancel("SMS_01_CENTER", 15664);
	}
}
