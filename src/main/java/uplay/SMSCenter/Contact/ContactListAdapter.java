/*
 * Shows phone-number rows from the contacts provider with each contact's display name, and answers
 * filter text with a fresh query. runQueryOnBackgroundThread builds that query and sends a text
 * color to the given Handler. The resulting cursor reaches changeCursor, which also updates the
 * field that getCount, getPhone, getName and getString read by position.
 */
package uplay.SMSCenter.Contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import uplay.SMSCenter.R;
import uplay.SMSCenter.SMSChat;

/**
 * Lists phone rows with the contact name. A published filter result swaps the held cursor, so
 * counts and lookups follow the latest search.
 */
public class ContactListAdapter extends CursorAdapter implements Filterable{
	private ContentResolver mContent;
	private Cursor cursor;
	private Handler handler;

	public ContactListAdapter(Context context, Cursor c, Handler h) {
		super(context, c);
		mContent = context.getContentResolver();
		cursor = c;
		this.handler = h;
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.contact_data, null);
		TextView tvLabel = (TextView) view.findViewById(R.id.text_contact_label);
		TextView tvData = (TextView) view.findViewById(R.id.text_contact_data);
		CheckBox cb = (CheckBox) view.findViewById(R.id.contact_cb);
		// The checkbox is hidden once here; bindView reuses these views without touching it again.
		cb.setVisibility(View.GONE);

		tvData.setText(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		tvLabel.setText(name);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cur) {
		TextView tvLabel = (TextView) view.findViewById(R.id.text_contact_label);
		TextView tvData = (TextView) view.findViewById(R.id.text_contact_data);

		tvData.setText(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		tvLabel.setText(name);
	}

	/**
	 * CursorAdapter's filter uses this text for a result row, so a picked row gives its number
	 * rather than its name.
	 */
	@Override
	public String convertToString(Cursor cursor) {
		final int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		return cursor.getString(columnIndex);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	/** getCount, getPhone and getName read the filter's cursor once the list has it, on the UI thread. */
	@Override
	public void changeCursor(Cursor c) {
		cursor = c;
		super.changeCursor(c);
	}

	/**
	 * Any failure, such as a position past the last row, yields an empty string with nothing
	 * logged.
	 */
	public String getPhone(int position) {
		String phone = "";
		try {
			cursor.moveToPosition(position);
			phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		} catch (Exception e) {

		}
		return phone;
	}

	/**
	 * Same lookup for the display name, except that a failure prints its stack trace before the
	 * empty string is returned.
	 */
	public String getName(int position) {
		String name = "";
		try {
			cursor.moveToPosition(position);
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Gives "number:name" for the row, for example "12:Ann", or an empty string on any failure.
	 */
	public Object getString(int position) {
		String str = "";
		try {
			cursor.moveToPosition(position);
			str = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) + ":"
					+ cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		} catch (Exception e) {

		}
		return str;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String srchstring = null;
		String srchstring1 = null;
		String likeQuery1 = "";
		String likeQuery2 = "";
		// A provider set with setFilterQueryProvider takes over the whole query, and no color
		// message is sent.
		if (getFilterQueryProvider() != null)
			return getFilterQueryProvider().runQuery(constraint);

		if (constraint != null) {
			// quotes are doubled so the text stays inside the SQL string literals
			String escaped = String.valueOf(constraint).replace("'", "''");
			srchstring = "'" + escaped + "%'";
			srchstring1 = srchstring;
			// the second number pattern swaps the "+7" and "8" prefixes
			if (escaped.startsWith("+7")) {
				srchstring1 = srchstring.replaceFirst("\\+7", "8");
			} else if (escaped.startsWith("8")) {
				srchstring1 = srchstring.replaceFirst("8", "+7");
			}

			// For "ab" the keys are ab, then Ab and AB from i=0, then aB from i=1. Each pass
			// starts again from the lowercase text and uppercases one more character onward from
			// i, so n characters give n(n+1)/2 + 1 keys.
			ArrayList<String> keys = new ArrayList<String>();
			String listQuery = escaped.toLowerCase();
			keys.add(listQuery);

			for (int i = 0; i < listQuery.length(); i++) {
				char[] c_name = listQuery.toCharArray();
				for (int k = i; k < c_name.length; k++) {
					c_name[k] = Character.toUpperCase(c_name[k]);
					String a = String.valueOf(c_name);
					keys.add(a);
				}
			}

			// Each key matches a name that starts with it.
			for(int i=0;i<keys.size();i++){
				if(i==0)
					likeQuery1 += "display_name like '"+keys.get(i)+"%'";
				else 
					likeQuery1 += " or display_name like '"+keys.get(i)+"%'";
			}
			// Each key also matches a word inside the name that follows a space.
			for(int i=0;i<keys.size();i++){
				if(i==0)
					likeQuery2 += "display_name like '% "+keys.get(i)+"%'";
				else
					likeQuery2 += " or display_name like '% "+keys.get(i)+"%'";
			}
			// data1 is the phone number column, so a row matches on any name key or on a number
			// starting with either prefix form.
			Cursor c = mContent.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
					likeQuery1 + " or " + likeQuery2+ " or data1 like " + srchstring + " or data1 like " + srchstring1, null, null);
			// Stripping plus signs and digits leaves text only if the filter holds other
			// characters. For example, "Ann" with no rows sends red, while "+7912" sends black
			// even when nothing matches.
			if (String.valueOf(constraint).replaceAll("\\+|[0-9]+", "").length() > 0 && c.getCount() == 0) {
				handler.sendMessage(handler.obtainMessage(SMSChat.MSG_CONTACTTEXT_COLOR, Color.RED, 0));
			}else{
				handler.sendMessage(handler.obtainMessage(SMSChat.MSG_CONTACTTEXT_COLOR, Color.BLACK, 0));
			}
			return c;
		}

		// A null constraint gives a null cursor.
		return null;
	}

}
