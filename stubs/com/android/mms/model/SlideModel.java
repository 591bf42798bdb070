/*
 * getText decodes in the default charset, not the part's own.
 */
package com.android.mms.model;

/** Stand-in for the MMS app's slide (outside code): one part of the message, its type and data. */
public class SlideModel {
	private final String contentType;
	private final byte[] data;

	SlideModel(String contentType, byte[] data) {
		this.contentType = contentType;
		this.data = data;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}

	public boolean hasText() {
		return contentType.startsWith("text/");
	}

	public TextModel getText() {
		return hasText() ? new TextModel(contentType, data == null ? "" : new String(data)) : null;
	}
}
