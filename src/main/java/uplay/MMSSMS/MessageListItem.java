/*
 * Fills one chat row from the cursor's current row and opens the links the user taps. bind must
 * run before onMessageListItemClick, because bind caches the body TextView whose Linkify spans the
 * click handler reads.
 */
package uplay.MMSSMS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.R;
import uplay.SMSCenter.util.SmileyParser;

/**
 * One message of a chat: its text with smileys and links, its date (after the sender's name when
 * received), and its marks: locked, pending, delivered or failed.
 */
public class MessageListItem extends LinearLayout {
	private TextView body;

	public MessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Type and status are read first because they decide the date label and the status marks
	 * further down; a new Preferences object is made for each row bound.
	 */
	void bind(Cursor cursor, ColumnsMap columns, String contactName) {
		Preferences pref = new Preferences(getContext());
		int type = cursor.getInt(columns.mColumnSmsType);
		int status = cursor.getInt(columns.mColumnSmsStatus);
		String text = cursor.getString(columns.mColumnSmsBody);
		// MMS rows hold their subject in the body column, so it gets a subject prefix, and a
		// placeholder replaces a null subject.
		if ("mms".equals(cursor.getString(columns.mColumnMsgType)))
			text = "Тема: " + (text == null ? "<Без темы>" : text);
		body = (TextView) findViewById(R.id.text_view);
		// A null body is shown as empty text so the smiley parser always gets a string.
		body.setText(SmileyParser.getInstance().addSmileySpans(text == null ? "" : text));
		Linkify.addLinks(body, Linkify.ALL);
		float size = pref.getFloat(R.string.pref_message_size_chat);
		// A stored size of 0 falls back to 14.
		body.setTextSize(size == 0 ? 14 : size);
		int color = pref.getColor("pref_message_color_A");
		// With the black theme on, only pure black text is switched to white so it stays visible;
		// any other chosen colour is kept.
		body.setTextColor(pref.getBoolean("pref_ui_black") && color == Color.BLACK ? Color.WHITE : color);

		Date date = new Date(cursor.getLong(columns.mColumnSmsDate));
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yy");
		// Days are compared by formatting both dates as dd.MM.yy. A message from today shows only
		// HH:mm, and an older one shows the day before the time. A received row (type 1) then
		// reads as the contact name, a comma and that time.
		boolean today = day.format(date).equals(day.format(new Date()));
		String when = new SimpleDateFormat(today ? "HH:mm" : "dd.MM.yy HH:mm").format(date);
		((TextView) findViewById(R.id.date_view)).setText(type == 1 ? contactName + ", " + when : when);

		// Any nonzero locked value shows the lock mark.
		findViewById(R.id.msg_lock).setVisibility(cursor.getInt(columns.mColumnSmsLocked) != 0 ? VISIBLE : GONE);
		// a post id (status above 0) waits for its delivery report
		findViewById(R.id.msg_pending).setVisibility(type == 4 || type == 6 || type == 2 && status > 0 ? VISIBLE : GONE);
		// Failed means type 5 or status -3 and shows the failed image. Status -2 shows the same
		// indicator with the success image, and every other row hides it.
		ImageView indicator = (ImageView) findViewById(R.id.right_status_indicator);
		boolean failed = type == 5 || status == -3;
		indicator.setVisibility(failed || status == -2 ? VISIBLE : GONE);
		indicator.setImageResource(failed ? R.drawable.failed : R.drawable.status_succsess);
	}

	/** Opens the message's link; with several, asks which. */
	public void onMessageListItemClick() {
		// These are the URLSpans that Linkify added to the body in bind.
		final URLSpan[] links = body.getUrls();
		// With no links, the click does nothing.
		if (links.length == 1)
			open(links[0].getURL());
		else if (links.length > 1) {
			String[] urls = new String[links.length];
			for (int i = 0; i < links.length; i++)
				urls[i] = links[i].getURL();
			new AlertDialog.Builder(getContext()).setTitle(R.string.select_link_title)
					.setItems(urls, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog's items were built from links in the same order, so the
							// chosen index selects the matching span.
							open(links[which].getURL());
						}
					}).show();
		}
	}

	private void open(String url) {
		// Fires ACTION_VIEW for the URL; startActivity throws ActivityNotFoundException if no app
		// handles it.
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
