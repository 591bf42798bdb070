/*
 * Wraps a PopupWindow around an inflated track. addActionItem appends one icon view for each
 * ActionItem. show chooses the window animation, optionally animates the track, measures it and
 * opens the popup so that its bottom meets the top of the anchor. Items must be added before show,
 * because the track's height is measured there.
 */
package uplay.SMSCenter.QuickAction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import uplay.SMSCenter.R;

/** A popup row of icon actions shown above its anchor view. */
public class QuickAction {
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	private final View anchor;
	private final Context context;
	private final PopupWindow window;
	private final ViewGroup track;
	private int animStyle = ANIM_GROW_FROM_CENTER;
	private boolean animateTrack = true;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		context = anchor.getContext();
		track = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.quickaction, null);
		window = new PopupWindow(context);
		window.setContentView(track);
		// A transparent background, so only the track's own layout is visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// Focusable and outside-touchable, so a tap elsewhere closes the popup.
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// Inflated against the track without attaching it, so the layout params suit the track;
		// addView attaches it afterwards.
		View item = LayoutInflater.from(context).inflate(R.layout.action_item, track, false);
		((ImageView) item.findViewById(R.id.icon)).setImageDrawable(action.icon);
		item.setOnClickListener(action.listener);
		track.addView(item);
	}

	/** Which corner the popup grows from: ANIM_GROW_FROM_LEFT, _RIGHT or _CENTER. */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/** Whether the row of actions slides in as the popup opens. */
	public void animateTrack(boolean animateTrack) {
		this.animateTrack = animateTrack;
	}

	public void show() {
		// Any value other than LEFT or RIGHT, including unknown values, uses the center animation.
		window.setAnimationStyle(animStyle == ANIM_GROW_FROM_LEFT ? R.style.Animations_PopUpMenu_Left
				: animStyle == ANIM_GROW_FROM_RIGHT ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopUpMenu_Center);
		if (animateTrack)
			track.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rail));
		// Measured without limits because it is not yet laid out in the window; its height is
		// needed for the offset below.
		track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup's top is placed one track height above the anchor's top; for example, an
		// anchor at y 500 with a 120 px track gives y 380.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - track.getMeasuredHeight());
	}

	public void dismiss() {
		window.dismiss();
	}
}
