/*
 * One slide per part, where the MMS app builds slides from SMIL.
 */
package com.android.mms.model;

import android.content.Context;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;

import java.util.ArrayList;

/** Stand-in for the MMS app's slideshow (outside code): one slide per part of the message body. */
public class SlideshowModel {
	private final ArrayList<SlideModel> slides = new ArrayList<SlideModel>();

	public static SlideshowModel createFromPduBody(Context context, PduBody body) throws MmsException {
		SlideshowModel slideshow = new SlideshowModel();
		for (int i = 0; i < body.getPartsNum(); i++)
			slideshow.slides.add(new SlideModel(new String(body.getPart(i).getContentType()), body.getPart(i).getData()));
		return slideshow;
	}

	public SlideModel get(int location) {
		return location < slides.size() ? slides.get(location) : null;
	}

	public int size() {
		return slides.size();
	}
}
