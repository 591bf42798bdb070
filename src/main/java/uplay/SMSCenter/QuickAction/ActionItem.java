/*
 * Holds the icon and click listener that QuickAction.addActionItem copies when it inflates the
 * action's view, so both must be set before the item is added.
 */
package uplay.SMSCenter.QuickAction;

import android.graphics.drawable.Drawable;
import android.view.View;

/** One action of a QuickAction popup: an icon and what a tap does. */
public class ActionItem {
	Drawable icon;
	View.OnClickListener listener;

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
