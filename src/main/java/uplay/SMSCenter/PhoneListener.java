/*
 * Receiver that turns off the status-bar vibrate setting while the phone rings and restores it
 * when the line goes idle.
 */
package uplay.SMSCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import uplay.SMSCenter.Preferences_A.Preferences;

public class PhoneListener extends BroadcastReceiver {
	Preferences pref;
	@Override
	public void onReceive(Context context, Intent intent){
		pref = new Preferences(context);
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The call state is read from TelephonyManager when the broadcast arrives, not from the
		// intent's extras.
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_IDLE:
			// only a ring saved the setting, and it is given back once
			if (pref.getBoolean("pref_temp_ringing")) {
				pref.setBoolean(R.string.Statusbar_vibrate, pref.getBoolean("pref_temp_vibrate"));
				pref.setBoolean("pref_temp_ringing", false);
			}
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			// The current setting is saved before it is switched off, and pref_temp_ringing marks
			// the saved copy as pending. Off-hook changes neither, so vibrate stays off through
			// the call until the line is idle.
			pref.setBoolean("pref_temp_vibrate", pref.getBoolean(R.string.Statusbar_vibrate));
			pref.setBoolean("pref_temp_ringing", true);
			pref.setBoolean(R.string.Statusbar_vibrate,false);			
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			
			break;
		}
	}
}
