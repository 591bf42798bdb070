/*
 * Hands ViewAnimator's displayed-child index, current view and paging back to the framework's own
 * code, so all of them read and move one index.
 */
package uplay.SMSCenter;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host runs the framework's ViewAnimator. Robolectric's own keeps the shown child apart from the
 * framework's, so ViewSwitcher.getNextView (and with it TextSwitcher.setText) picks the shown view.
 */
@Implements(ViewAnimator.class)
public class FrameworkViewAnimator extends ShadowViewAnimator {
	/**
	 * The animator this shadow stands for; every override forwards to it through the reflector.
	 */
	@RealObject
	private ViewAnimator animator;

	@Implementation
	protected int getDisplayedChild() {
		return reflector(Framework.class, animator).getDisplayedChild();
	}

	@Implementation
	protected void setDisplayedChild(int whichChild) {
		reflector(Framework.class, animator).setDisplayedChild(whichChild);
	}

	@Implementation
	protected View getCurrentView() {
		return reflector(Framework.class, animator).getCurrentView();
	}

	@Implementation
	protected void showNext() {
		reflector(Framework.class, animator).showNext();
	}

	@Implementation
	protected void showPrevious() {
		reflector(Framework.class, animator).showPrevious();
	}

	@ForType(ViewAnimator.class)
	interface Framework {
		@Direct
		int getDisplayedChild();

		@Direct
		void setDisplayedChild(int whichChild);

		@Direct
		View getCurrentView();

		@Direct
		void showNext();

		@Direct
		void showPrevious();
	}
}
