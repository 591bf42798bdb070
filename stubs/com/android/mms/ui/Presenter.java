/*
 * Sets only the first slide's image; other parts show nothing.
 */
package com.android.mms.ui;

import android.graphics.BitmapFactory;

import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;

/** Stand-in for the MMS app's thumbnail presenter (outside code): shows the first slide's picture. */
public class Presenter {
	private final ViewInterface view;
	private final SlideshowModel model;

	Presenter(ViewInterface view, SlideshowModel model) {
		this.view = view;
		this.model = model;
	}

	public void present() {
		SlideModel slide = model.get(0);
		if (slide != null && slide.getContentType().startsWith("image/"))
			view.setImage(BitmapFactory.decodeByteArray(slide.getData(), 0, slide.getData().length));
	}
}
