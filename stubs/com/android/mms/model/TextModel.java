/*
 * Keeps only a content type and ready text.
 */
package com.android.mms.model;

/** Stand-in for the MMS app's text part (outside code). */
public class TextModel {
	private final String contentType;
	private final String text;

	TextModel(String contentType, String text) {
		this.contentType = contentType;
		this.text = text;
	}

	/** Parts packed by OMA DRM cannot be shown. */
	public boolean isDrmProtected() {
		return contentType.startsWith("application/vnd.oma.drm");
	}

	public String getText() {
		return text;
	}
}
