/*
 * Gives an activity's showDialog, dismissDialog and removeDialog back to the framework's own code,
 * reached as @Direct reflector calls on the real activity, so each dialog id keeps one dialog
 * across showings.
 */
package uplay.SMSCenter;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host keeps an activity's managed dialogs as Android does: made (and created) once, then
 * prepared before every showing. Robolectric's own version prepares a dialog before creating it.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected void showDialog(int id) {
		// Framework declares only the two-argument showDialog, so this passes null args and drops
		// the boolean it returns.
		reflector(Framework.class, activity).showDialog(id, null);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Framework.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Framework.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Framework.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
