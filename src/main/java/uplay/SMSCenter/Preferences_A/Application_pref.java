/*
 * Shows the application preference screen. A change to the rotate preference either locks the
 * screen to its current orientation or frees it, and stores the choice under "orient". onResume
 * reads that value back and applies it. The quick-template entry opens TemplateActivity.
 * SMSClient.isRunning is true while this screen is in front, and onPause sets it false.
 */
package uplay.SMSCenter.Preferences_A;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import uplay.SMSCenter.R;
import uplay.SMSCenter.SMSClient;
import uplay.SMSCenter.TemplateActivity;

public class Application_pref extends PreferenceActivity {
	
	SharedPreferences SendPref;
	SharedPreferences.Editor editor;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.application);
        Preference rotate_pref = findPreference(getResources().getString(R.string.rotate));
        Preference template_pref = findPreference(getResources().getString(R.string.quick_template));
        SendPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The rotate preference is shown disabled, though its change listener below is still
        // attached.
        rotate_pref.setEnabled(false);
        rotate_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int currentOrient = getResources().getConfiguration().orientation;
				editor = SendPref.edit();
		        // False requests and stores the configuration's current orientation value; true
		        // requests and stores SCREEN_ORIENTATION_UNSPECIFIED.
		        if(!(Boolean)newValue){
		        	setRequestedOrientation(currentOrient);
		        	editor.putInt("orient", currentOrient);
		        }else{
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		        	editor.putInt("orient", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		        }
		        editor.commit();
				return true;
			}
		});
        template_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), TemplateActivity.class);
				startActivity(intent);
				// Returning false leaves the click to default handling once the activity has been
				// started.
				return false;
			}
		});
	}
	protected void onPause() {		
		SMSClient.isRunning = false;
		super.onPause();
	}
	public void onResume() {
		SMSClient.isRunning = true;
        super.onResume();
        // With no stored value the requested orientation stays unspecified.
        int orient = SendPref.getInt("orient", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setRequestedOrientation(orient);
    }
}
