/*
 * A ListView with a transparent cache color hint that, 100 ms after construction, requests
 * selection at Integer.MAX_VALUE, past any row, to show the end of the list; all three
 * constructors do this.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatView extends ListView {
	private static final String TAG = "class ChatView";

	public ChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		// Posting with a delay lets the selection run after the constructor returns, when an
		// adapter may have been set.
		postDelayed(new Runnable() {
			public void run() {
				setSelection(Integer.MAX_VALUE);
			}
		}, 100);
	}

	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		postDelayed(new Runnable() {
			public void run() {
				setSelection(Integer.MAX_VALUE);
			}
		}, 100);
	}

	public ChatView(Context context) {
		super(context);
		this.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		postDelayed(new Runnable() {
			public void run() {
				setSelection(Integer.MAX_VALUE);
			}
		}, 100);
	}
}
