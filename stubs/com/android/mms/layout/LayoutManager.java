/*
 * Keeps only the first context's display metrics.
 */
package com.android.mms.layout;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in for the MMS app's slide layout manager (outside code): it takes the screen's size once. */
public class LayoutManager {
	private static LayoutManager instance;
	final DisplayMetrics screen;

	private LayoutManager(Context context) {
		screen = context.getResources().getDisplayMetrics();
	}

	public static void init(Context context) {
		if (instance == null)
			instance = new LayoutManager(context);
	}
}
