/*
 * Binds the rows of a conversation cursor to message_list_item views. newView only inflates the
 * layout, and bindView passes each row to MessageListItem.bind together with one shared ColumnsMap
 * and the contact's name, which labels received messages.
 */
package uplay.MMSSMS;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import uplay.SMSCenter.R;

/** The messages of a conversation (content://mms-sms/conversations/N), one MessageListItem each. */
public class MessageListAdapter extends CursorAdapter {
	/**
	 * The columns a conversation query should request; ColumnsMap requires eight of them.
	 */
	public static final String[] PROJECTION = { "transport_type", "_id", "thread_id", "address", "body", "date",
			"type", "status", "locked", "read" };
	private final LayoutInflater inflater;
	private final String contactName;
	private ColumnsMap columns;

	public MessageListAdapter(Context context, Cursor cursor, ListView listView, boolean autoRequery, int threadType,
			String contactName) {
		super(context, cursor, autoRequery);
		inflater = LayoutInflater.from(context);
		this.contactName = contactName;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.message_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Built from the first cursor bound and reused for every later row, which assumes that
		// later cursors keep the same column order.
		if (columns == null)
			columns = new ColumnsMap(cursor);
		((MessageListItem) view).bind(cursor, columns, contactName);
	}
}
