/*
 * Builds the content of a dialog: a row of equal-width swatches beside an old and a new colour
 * panel. Tapping a swatch stores its colour and repaints the new panel. getColor returns the last
 * colour tapped, or the initial colour if none was tapped. No buttons are added here, so the
 * caller supplies them and reads getColor when the choice is confirmed.
 */
package uplay.SMSCenter.Preferences_A;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uplay.SMSCenter.R;

/** Picks a colour from a palette; the old and the new colour show side by side. */
public class ColorPickerDialog extends AlertDialog {
	/**
	 * Eleven swatches, shown left to right in this order.
	 */
	private static final int[] PALETTE = { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED,
			Color.rgb(255, 136, 0), Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA };
	private int color;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		color = initialColor;
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
		layout.findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);
		final View newPanel = layout.findViewById(R.id.new_color_panel);
		newPanel.setBackgroundColor(initialColor);
		ViewGroup swatches = (ViewGroup) layout.findViewById(R.id.color_picker_view);
		// 40 dp in pixels; for example, 80 px at density 2.0.
		int height = (int) (40 * context.getResources().getDisplayMetrics().density);
		for (final int swatch : PALETTE) {
			View view = new View(context);
			view.setBackgroundColor(swatch);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each listener captures its own swatch value from the loop.
					color = swatch;
					newPanel.setBackgroundColor(swatch);
				}
			});
			// Width 0 with weight 1 shares the row equally; eleven swatches on a 440 px row get 40
			// px each.
			swatches.addView(view, new LinearLayout.LayoutParams(0, height, 1));
		}
		setView(layout);
	}

	public int getColor() {
		return color;
	}
}
