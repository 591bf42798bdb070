/*
 * Application subclass that, when the process starts, sets up ACRA crash reporting with a toast
 * notice and initializes the draft cache and smiley parser before any activity runs.
 */
package uplay.SMSCenter;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import uplay.SMSCenter.util.SmileyParser;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY",
					mode = ReportingInteractionMode.TOAST,
					resToastText = R.string.acra_string,
					forceCloseDialogAfterToast = false
					)

public  class SMSApp extends Application {
	
   @Override
    public void onCreate() {
	 super.onCreate();
	 ACRA.init(this);

    DraftCache.init(this);
    SmileyParser.init(this);
   }
}
