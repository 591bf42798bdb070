package com.google.android.mms;

import android.database.Cursor;
import android.text.TextUtils;

import com.android.mms.model.SlideshowModel;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;

/** Stand-in for the MMS app's message helpers (outside code): the members this app calls. */
public class MessageUtils {
	public static final int TEXT = 0, IMAGE = 1, VIDEO = 2, AUDIO = 3, SLIDESHOW = 4;

	/** The text of a column, decoded with the charset in another column (0: as stored). */
	public static String extractEncStrFromCursor(Cursor cursor, int columnRawBytes, int columnCharset) {
		String raw = cursor.getString(columnRawBytes);
		int charset = cursor.getInt(columnCharset);
		if (TextUtils.isEmpty(raw))
			return "";
		if (charset == CharacterSets.ANY_CHARSET)
			return raw;
		return new EncodedStringValue(charset, PduPersister.getBytes(raw)).getString();
	}

	/** TEXT when every slide is text, else the kind of the one media slide, SLIDESHOW for several. */
	public static int getAttachmentType(SlideshowModel slideshow) {
		int type = TEXT;
		// Counts media items, not slides: several slides holding one media item give that item's
		// kind, where the MMS app answers SLIDESHOW for more than one slide.
		for (int i = 0; i < slideshow.size(); i++) {
			String kind = slideshow.get(i).getContentType();
			if (kind.startsWith("text/"))
				continue;
			if (type != TEXT)
				return SLIDESHOW;
			type = kind.startsWith("image/") ? IMAGE : kind.startsWith("video/") ? VIDEO : AUDIO;
		}
		return type;
	}
}
