/*
 * Shows the notification settings screen from an XML resource and keeps its sub-screens enabled or
 * disabled in line with the check boxes that gate them. The delivery option screen is enabled
 * while either the server check or the operator check is on. The SMS option screen follows the
 * status bar box. The ringtone picker is set up to offer notification sounds. SMSClient.isRunning
 * is kept true only while this screen is resumed.
 */
package uplay.SMSCenter;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import uplay.SMSCenter.Preferences_A.Preferences;

public class PrefNotify extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.notify);
		
		CheckBoxPreference ServerCheck = (CheckBoxPreference) findPreference(getString(R.string.ServerCheck));
		CheckBoxPreference OperatorCheck = (CheckBoxPreference) findPreference(getString(R.string.OperatorCheck));
	    PreferenceScreen notifyOption = (PreferenceScreen) findPreference("notifyOption");
		PreferenceScreen smsNotifyOption = (PreferenceScreen) findPreference("smsNotifyOption");
		// Used inside the listeners to read the other check box's stored state and to write the
		// sound flag.
		Preferences pref = new Preferences(this);
		
		CheckBoxPreference statusbar = (CheckBoxPreference) findPreference(getString(R.string.statusbar_show));
		RingtonePreference smsRing = (RingtonePreference) findPreference("SMSRingtone");
		CheckBoxPreference statusbar_sound = (CheckBoxPreference) findPreference(getString(R.string.Statusbar_sound));
		CheckBoxPreference statusbarVibrate = (CheckBoxPreference) findPreference(getString(R.string.Statusbar_vibrate));
		
		// The SMS notification options start enabled only if the status bar box is already
		// checked, the delivery options only if a check is on; the listeners below keep them in
		// step later.
		if( statusbar.isChecked() ) smsNotifyOption.setEnabled(true);
		else 						smsNotifyOption.setEnabled(false);
		notifyOption.setEnabled(ServerCheck.isChecked() | OperatorCheck.isChecked());
		
		ServerCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	// newValue is this box's new state, which is not yet saved, so it is used directly
	        	// while the other box is read from stored preferences; e.g. unchecking Server
	        	// while Operator is stored true keeps notifyOption enabled.
	        	boolean checkTrue = (Boolean) newValue;
	        	
	        	if(checkTrue | pref.getBoolean(R.string.OperatorCheck))		notifyOption.setEnabled(true);
	        	else 													notifyOption.setEnabled(false);
	                
	            // Returning true lets the preference framework accept and persist the change.
	            return true;
	        }
	    });
		
		OperatorCheck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	            boolean checkTrue = (Boolean) newValue;
	            
	            // Mirrors the server listener with the roles swapped, so either box alone keeps
	            // the delivery options enabled.
	            if(checkTrue | pref.getBoolean(R.string.ServerCheck))		notifyOption.setEnabled(true);
	        	else 														notifyOption.setEnabled(false);

	            return true;
	        }
	    });
		
		//상태바 보여주기 리스너
		statusbar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				// Nothing else gates the SMS options, so they simply take the box's new value.
				smsNotifyOption.setEnabled((Boolean) arg1);
				
				return true;
			}
		});
		
		/**
         * 요금제 상태바에 보여주기 알림음 변경
         * 벨소리 목록에서 SILENT 제거 
         */
		smsRing.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
		smsRing.setShowSilent(false);

        statusbar_sound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Writes the new sound flag through Preferences too, before the framework stores
                // it itself.
                pref.setBoolean(R.string.Statusbar_sound, (Boolean)newValue);
                return true;
            }
        });
		
	}
	
	@Override
	protected void onPause() {
		// Cleared before pausing and set again on resume, so the flag reflects whether this screen
		// is in the foreground.
		SMSClient.isRunning = false;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		SMSClient.isRunning = true;
		super.onResume();
	}
}
