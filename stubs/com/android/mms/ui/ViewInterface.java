package com.android.mms.ui;

import android.graphics.Bitmap;

/** Stand-in for the MMS app's slide view (outside code): what a presenter fills. */
public interface ViewInterface {
	void setImage(Bitmap bitmap);
}
