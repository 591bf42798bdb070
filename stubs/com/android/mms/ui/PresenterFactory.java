/*
 * Builds only the thumbnail presenter; other names throw.
 */
package com.android.mms.ui;

import android.content.Context;

import com.android.mms.model.SlideshowModel;

/** Stand-in for the MMS app's presenter factory (outside code); it knows the thumbnail presenter. */
public class PresenterFactory {
	public static Presenter getPresenter(String className, Context context, ViewInterface view, SlideshowModel model) {
		if (!className.equals("MmsThumbnailPresenter"))
			throw new IllegalArgumentException("No presenter " + className);
		return new Presenter(view, model);
	}
}
