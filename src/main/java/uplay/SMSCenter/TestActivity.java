/*
 * Deletes the whole SMS conversation whose id arrives in the THREAD_ID string extra, as soon as
 * the activity is created, without showing any layout.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

public class TestActivity extends Activity{
	public final static String THREAD_ID = "THREAD_ID";
	private String Thread_id;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread_id = getIntent().getStringExtra(THREAD_ID);
		final Uri thread = Uri.parse("content://sms/conversations/"+Thread_id);
		 getContentResolver().delete
         (thread, null, null);
	}
}
