package com.android.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Stand-in for the MMS app's download tracker (outside code): a message's state is its st column. */
public class DownloadManager {
	public static final int STATE_UNSTARTED = 0x80, STATE_DOWNLOADING = 0x81;
	private static final int DEFERRED_MASK = 0x04;
	private static DownloadManager instance;
	private final Context context;

	private DownloadManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null)
			instance = new DownloadManager(context.getApplicationContext());
	}

	public static DownloadManager getInstance() {
		// Before init this returns null, where the MMS app's DownloadManager throws
		// IllegalStateException.
		return instance;
	}

	public int getState(Uri uri) {
		Cursor c = context.getContentResolver().query(uri, new String[] { "st" }, null, null, null);
		int state = STATE_UNSTARTED;
		if (c != null) {
			if (c.moveToFirst() && !c.isNull(0))
				state = c.getInt(0) & ~DEFERRED_MASK;
			c.close();
		}
		return state;
	}
}
