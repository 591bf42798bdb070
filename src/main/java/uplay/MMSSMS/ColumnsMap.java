/*
 * Looks up, once, the column positions that MessageListItem.bind reads, so that every later row is
 * read by index rather than by name.
 */
package uplay.MMSSMS;

import android.database.Cursor;

/** Column indexes of a MessageListAdapter cursor. */
public class ColumnsMap {
	/** "sms" or "mms" */
	public final int mColumnMsgType;
	public final int mColumnMsgId;
	public final int mColumnSmsAddress;
	public final int mColumnSmsBody;
	public final int mColumnSmsDate;
	/** the SMS type, or the MMS box: 1 received, 2 sent, 4 outbox, 5 failed */
	public final int mColumnSmsType;
	public final int mColumnSmsStatus;
	public final int mColumnSmsLocked;

	/**
	 * Each lookup throws IllegalArgumentException if its column is absent, so the query must
	 * request all eight columns; MessageListAdapter.PROJECTION includes them.
	 */
	public ColumnsMap(Cursor cursor) {
		mColumnMsgType = cursor.getColumnIndexOrThrow("transport_type");
		mColumnMsgId = cursor.getColumnIndexOrThrow("_id");
		mColumnSmsAddress = cursor.getColumnIndexOrThrow("address");
		mColumnSmsBody = cursor.getColumnIndexOrThrow("body");
		mColumnSmsDate = cursor.getColumnIndexOrThrow("date");
		mColumnSmsType = cursor.getColumnIndexOrThrow("type");
		mColumnSmsStatus = cursor.getColumnIndexOrThrow("status");
		mColumnSmsLocked = cursor.getColumnIndexOrThrow("locked");
	}
}
