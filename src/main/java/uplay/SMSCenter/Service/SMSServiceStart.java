/*
 * Starts SMSService for any broadcast it receives. If the service is already running, this only
 * delivers another onStartCommand.
 */
package uplay.SMSCenter.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts SMSService (SMSChat sends uplay.SMSClient.SMSServiceStart when it is not running). */
public class SMSServiceStart extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, SMSService.class));
	}
}
