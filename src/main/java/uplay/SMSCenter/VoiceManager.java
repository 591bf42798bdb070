/*
 * Checks that some app handles the recognize-speech intent, starts it for a result under its own
 * request code, and picks that result out again in onActivityResult. The calling activity must
 * forward its own onActivityResult here.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/** Voice input through the speech recognizer activity, when one is installed. */
public class VoiceManager {
	/** Differs from SMSChat's contact pick requests (1 and 56644). */
	private static final int VOICE_RECOGNITION_REQUEST = 1234;

	public static boolean isVoiceEnabled(Context context) {
		// True when at least one activity resolves the intent; starting the intent with none would
		// throw ActivityNotFoundException.
		return !context.getPackageManager()
				.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
	}

	public static void startVoiceRecognitionActivity(Activity activity, String prompt) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The free-form model suits dictated message text.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
		activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST);
	}

	/** The recognized phrases of a voice request's result, null for any other request. */
	public static ArrayList<String> onActivityResult(int requestCode, int resultCode, Intent data) {
		// Another request code, a cancelled result or missing data all give null, so the caller
		// can go on to handle its own requests.
		if (requestCode != VOICE_RECOGNITION_REQUEST || resultCode != Activity.RESULT_OK || data == null)
			return null;
		return data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	}
}
