/*
 * Shows simple alert dialogs through one private builder that sets the title, the message and an
 * optional icon. Each public method adds its buttons and shows the dialog at once. The shorter
 * YesNoDialog passes a null listener for No, so that button only closes the dialog.
 */
package uplay.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message boxes. The last argument is an icon resource; -1 shows none.
 */
public class Dialogs {

	/**
	 * A single OK button. okListener may be null; Android still closes the dialog when the button
	 * is clicked.
	 */
	public static void YesDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener, int icon) {
		builder(context, title, message, icon).setPositiveButton("OK", okListener).show();
	}

	public static void YesNoDialog(Context context, String title, String message,
			DialogInterface.OnClickListener yesListener, int icon) {
		// Delegates with a null noListener, so the No button does nothing beyond dismissing.
		YesNoDialog(context, title, message, yesListener, null, icon);
	}

	public static void YesNoDialog(Context context, String title, String message,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener, int icon) {
		// The Yes and No labels are fixed strings here, while YesDialog uses a plain "OK".
		builder(context, title, message, icon).setPositiveButton("Да", yesListener)
				.setNegativeButton("Нет", noListener).show();
	}

	private static AlertDialog.Builder builder(Context context, String title, String message, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// -1 is the only value treated as "no icon". Any other value, 0 included, is passed to
		// setIcon as a resource id.
		if (icon != -1)
			builder.setIcon(icon);
		return builder;
	}
}
