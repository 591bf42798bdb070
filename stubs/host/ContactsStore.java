package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts store (host code, authority com.android.contacts): contacts,
 * their data rows (phones, e-mails, ...), and the phone filters that match numbers loosely.
 */
public class ContactsStore extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = MessageStore.database(getContext(), "contacts.db",
				"CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER)",
				"CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
						+ " data2 INTEGER, data3 TEXT, data5 TEXT)",
				// "mode" is the contact's presence, which this store does not know
				"CREATE VIEW view_data AS SELECT data.*, display_name, photo_id, NULL AS mode"
						+ " FROM data JOIN contacts ON contacts._id=contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> path = uri.getPathSegments();
		String table = "view_data";
		String filter = null;
		if (path.get(0).equals("contacts")) {
			// Any deeper contacts path, a photo included, answers null here, where the contacts
			// provider serves it.
			if (path.size() > 2)
				return null; // no photos
			table = "contacts";
			filter = path.size() == 2 ? "_id=" + Long.parseLong(path.get(1)) : null;
		} else if (path.get(0).equals("phone_lookup")) {
			table = "(SELECT contact_id AS _id, display_name, data1 AS number, photo_id FROM view_data"
					+ " WHERE _id IN (" + phonesMatching(db, path.get(1)) + "))";
		} else if (path.size() > 1) {
			filter = "mimetype='" + (path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE) + "'";
			if (path.size() > 3)
				filter = "_id IN (" + phonesMatching(db, path.get(3)) + ")";
		}
		if (!TextUtils.isEmpty(selection))
			filter = filter == null ? selection : filter + " AND (" + selection + ")";
		Cursor cursor = db.query(table, projection, filter, args, null, null, sort);
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://com.android.contacts"));
		return cursor;
	}

	/** The ids of the phone rows whose number matches this one loosely, comma-separated. */
	private static String phonesMatching(SQLiteDatabase db, String number) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = db.query("data", new String[] { "_id", "data1" }, "mimetype=?", new String[] { Phone.CONTENT_ITEM_TYPE },
				null, null, null);
		while (c.moveToNext())
			if (PhoneNumberUtils.compare(c.getString(1), number))
				ids.add(c.getLong(0));
		c.close();
		return TextUtils.join(",", ids);
	}

	/** contacts takes display_name; data takes contact_id, mimetype and data1.. as the phone does. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows go straight into contacts or data, keyed by contact_id; the contacts provider
		// refuses contact inserts and ties data rows to raw contacts.
		String table = uri.getPathSegments().get(0);
		long id = helper.getWritableDatabase().insert(table, null, values);
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return Uri.parse("content://com.android.contacts/" + table + "/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Changes nothing and answers 0, unlike the contacts provider, which updates matching
		// rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes nothing, unlike the contacts provider.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
