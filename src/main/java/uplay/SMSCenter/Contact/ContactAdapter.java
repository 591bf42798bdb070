/*
 * Binds phone-contact rows to a name, number, photo and check box, and records which rows are
 * ticked. names holds one single-entry map of display name to number per pick and is what
 * ContactActivity reads on OK. contactCount limits picks: ticking a new row needs it non-zero and
 * lowers it by one, unticking raises it by one. getView inflates a fresh row, attaches the tick
 * listener, restores the tick from names, then calls bindView for the text and photo.
 */
package uplay.SMSCenter.Contact;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uplay.SMSCenter.R;
import uplay.common.Dialogs;

public class ContactAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	private TextView contactName;
	private TextView phoneNo;

	private QuickContactBadge avatar;

	private Context context;
	/**
	 * Read directly by ContactActivity; the check handler never adds the same name and number pair
	 * twice.
	 */
	public ArrayList<Map<String, String>> names = new ArrayList<Map<String, String>>();
	private CheckBox cb;
	/**
	 * Ticking counts down only while the value is non-zero, so starting from -1 it goes -2, -3 and
	 * never hits the 0 that blocks ticks.
	 */
	private int contactCount;

	public ContactAdapter(Context context, Cursor c,int contactCount) {
		super(context, c);

		mInflater = LayoutInflater.from(context);

		this.context = context;
		this.contactCount=contactCount;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);

		// Both branches inflate a new contact_row, so convertView is never reused and each call
		// builds a fresh row.
		if (convertView != null)
			v = mInflater.inflate(R.layout.contact_row, null);
		else
			v = newView(context, cursor, parent);
		
		cb = (CheckBox) v.findViewById(R.id.checkBox1);

	final	String name = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	final	String phone = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

		// The listener is set before the tick is restored below, so setChecked(true) there also
		// runs it; the contains check then skips a second add.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// The soft keyboard is hidden on each tick change.
				inputManager.hideSoftInputFromWindow(
						((Activity) context).getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				if (!isChecked) {
					Map<String, String> item = new HashMap<String, String>();
					Map<String, String> itemC = new HashMap<String, String>();
					item.put(name, phone);
					// Removes only the first entry whose name maps to this number; contactCount is
					// raised whether or not one was found.
					for (int i = 0; i < names.size(); i++) {

						itemC = names.get(i);
						String phoneC = itemC.get(name);
						if (phoneC != null)
							if (item.get(name).equals(phoneC)) {
								names.remove(i);
								break;
							}

					}
					
					
					contactCount++;
				}

				else {
					Map<String, String> item = new HashMap<String, String>();
					item.put(name, phone);

					if (!names.contains(item)){
						
						// At zero no more picks are allowed: a dialog is shown and the box is
						// unticked again.
						if(contactCount==0)
						{
							Dialogs.YesDialog(context, "Внимание.", "Количество контаков ограничено.", null, -1);
							buttonView.setChecked(false);
						}
						
						else{

						names.add(item);
							
							contactCount--;}
					}
				}

			}
		});

		Map<String, String> item = new HashMap<String, String>();
		item.put(name, phone);
		if (names.contains(item)) {
			cb.setChecked(true);
		} else
			cb.setChecked(false);

		Map<String, String> itemC = new HashMap<String, String>();

		// Also ticks the box when an entry with this name holds the same number, the same test the
		// remove loop uses.
		for (int i = 0; i < names.size(); i++) {

			itemC = names.get(i);
			String phoneC = itemC.get(name);
			if (phoneC != null)
				if (phoneC.equals(phone)) {
					cb.setChecked(true);
				}

		}

		bindView(v, context, cursor);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		contactName = (TextView) view.findViewById(R.id.contactName);
		contactName.setText(cursor.getString(cursor
				.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));

		phoneNo = (TextView) view.findViewById(R.id.phoneNo);
		phoneNo.setText(cursor.getString(cursor
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

		avatar = (QuickContactBadge) view.findViewById(R.id.avatar);
		avatar.setImageResource(R.drawable.no_avatar);

		// contact_id ties the phone row to its contact, whose photo, if any, replaces the default
		// avatar.
		long contactId = cursor.getLong(cursor
				.getColumnIndex("contact_id"));

		Uri nameUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(context.getContentResolver(),
						nameUri);

		if (input != null)
			avatar.setImageBitmap(BitmapFactory.decodeStream(input));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return mInflater.inflate(R.layout.contact_row, null);
	}

}
