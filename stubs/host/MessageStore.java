package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's SMS/MMS store (host code, not part of the app), answering the
 * authorities sms, mms and mms-sms from one SQLite database. It keeps messages, threads and
 * canonical addresses as the phone does: a message is filed under the thread of its address, and
 * every change recomputes the threads' date, snippet, count, read and error columns.
 */
public class MessageStore extends ContentProvider {
	private static final String[] SMS_BOXES = { "", "inbox", "sent", "draft", "outbox", "failed", "queued" };
	private static final String[] MMS_BOXES = { "", "inbox", "sent", "drafts", "outbox" };
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = database(getContext(), "mmssms.db",
				"CREATE TABLE sms(_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
						+ " date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
						+ " subject TEXT, body TEXT, locked INTEGER DEFAULT 0)",
				"CREATE TABLE pdu(_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
						+ " read INTEGER DEFAULT 0, sub TEXT, sub_cs INTEGER, m_type INTEGER, m_size INTEGER, exp INTEGER,"
						+ " st INTEGER, locked INTEGER DEFAULT 0)",
				"CREATE TABLE canonical_addresses(_id INTEGER PRIMARY KEY, address TEXT)",
				"CREATE TABLE threads(_id INTEGER PRIMARY KEY, date INTEGER, message_count INTEGER DEFAULT 0,"
						+ " recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
						+ " error INTEGER DEFAULT 0, type INTEGER DEFAULT 0)",
				// the messages of the conversations, drafts left out; an MMS's box stands in its type
				"CREATE VIEW messages AS SELECT 'sms' AS transport_type, _id, thread_id, address, body, date,"
						+ " type, status, locked, read, NULL AS sub, NULL AS sub_cs, type AS msg_box FROM sms WHERE type != 3"
						+ " UNION ALL SELECT 'mms', _id, thread_id, NULL, sub, date, msg_box, -1, locked, read, sub, sub_cs,"
						+ " msg_box FROM pdu");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		Cursor cursor;
		if (uri.getAuthority().equals("mms-sms")) {
			if (first.equals("threadID")) {
				MatrixCursor ids = new MatrixCursor(new String[] { "_id" });
				ids.addRow(new Object[] { threadId(db, uri.getQueryParameters("recipient"), true) });
				return ids;
			}
			if (first.equals("canonical-addresses"))
				cursor = db.query("canonical_addresses", projection, selection, args, null, null, sort);
			else if (first.equals("conversations") && path.size() == 1)
				cursor = db.query("threads", projection, selection, args, null, null, sort);
			else {
				// conversations/N, or messages/byphone/ADDRESS: the messages of one thread
				long thread = first.equals("conversations") ? Long.parseLong(path.get(1))
						: threadId(db, Arrays.asList(path.get(2)), false);
				cursor = db.query("messages", projection, where("thread_id=" + thread, selection), args, null, null,
						sort == null ? "date" : sort);
			}
		} else
			cursor = db.query(table(uri), projection, where(filter(uri), selection), args, null, null,
					sort == null ? "date DESC" : sort);
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + uri.getAuthority()));
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		values = new ContentValues(values);
		boolean sms = uri.getAuthority().equals("sms");
		String box = uri.getPathSegments().isEmpty() ? "" : uri.getLastPathSegment();
		String boxColumn = sms ? "type" : "msg_box";
		if (!values.containsKey(boxColumn))
			values.put(boxColumn, Arrays.asList(sms ? SMS_BOXES : MMS_BOXES).indexOf(box));
		if (!values.containsKey("date"))
			values.put("date", System.currentTimeMillis());
		if (sms && !values.containsKey("thread_id"))
			values.put("thread_id", threadId(db, Arrays.asList(values.getAsString("address")), true));
		long id = db.insert(sms ? "sms" : "pdu", null, values);
		changed(db);
		return Uri.parse("content://" + uri.getAuthority() + "/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		for (String table : tables(uri))
			count += db.update(table, values, where(filter(uri), selection), args);
		changed(db);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		for (String table : tables(uri))
			count += db.delete(table, where(filter(uri), selection), args);
		changed(db);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The telephony providers answer a MIME type for these URIs; this stub gives null.
		return null;
	}

	/** A database made with this schema on first use. */
	static SQLiteOpenHelper database(Context context, String name, final String... schema) {
		return new SQLiteOpenHelper(context, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String statement : schema)
					db.execSQL(statement);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The tables a write reaches: a conversation of mms-sms holds both kinds. */
	private static List<String> tables(Uri uri) {
		return uri.getAuthority().equals("mms-sms") ? Arrays.asList("sms", "pdu") : Arrays.asList(table(uri));
	}

	private static String table(Uri uri) {
		return uri.getAuthority().equals("sms") ? "sms" : "pdu";
	}

	/** The rows a path names: sms/N, sms/inbox, sms/conversations/N, mms/N, mms/inbox, mms-sms/conversations/N. */
	private static String filter(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() || uri.getAuthority().equals("mms-sms") && path.size() == 1)
			return null;
		if (path.get(0).equals("conversations"))
			return path.size() > 1 ? "thread_id=" + Long.parseLong(path.get(1)) : null;
		// Deeper paths such as mms/N/part still name pdu row N here, where the telephony provider
		// answers that message's parts or addresses.
		if (TextUtils.isDigitsOnly(path.get(0)))
			return "_id=" + path.get(0);
		boolean sms = uri.getAuthority().equals("sms");
		return (sms ? "type=" : "msg_box=") + Arrays.asList(sms ? SMS_BOXES : MMS_BOXES).indexOf(path.get(0));
	}

	private static String where(String filter, String selection) {
		if (TextUtils.isEmpty(selection))
			return filter;
		return filter == null ? selection : filter + " AND (" + selection + ")";
	}

	/**
	 * The thread of these recipients, made (with their canonical addresses) when create is set; 0
	 * when there is none. Numbers match loosely, as "+79161234567" and "89161234567" do.
	 */
	private static long threadId(SQLiteDatabase db, List<String> recipients, boolean create) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (String recipient : recipients) {
			long id = 0;
			Cursor c = db.query("canonical_addresses", null, null, null, null, null, null);
			while (id == 0 && c.moveToNext())
				if (c.getString(1).equals(recipient) || PhoneNumberUtils.compare(c.getString(1), recipient))
					id = c.getLong(0);
			c.close();
			if (id == 0 && !create)
				return 0;
			if (id == 0) {
				ContentValues values = new ContentValues();
				values.put("address", recipient);
				id = db.insert("canonical_addresses", null, values);
			}
			ids.add(id);
		}
		java.util.Collections.sort(ids);
		String recipientIds = TextUtils.join(" ", ids);
		Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { recipientIds }, null, null, null);
		long thread = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		if (thread == 0 && create) {
			ContentValues values = new ContentValues();
			values.put("recipient_ids", recipientIds);
			values.put("date", System.currentTimeMillis());
			thread = db.insert("threads", null, values);
		}
		return thread;
	}

	/** Recomputes the threads from their messages, drops the empty ones, and tells the observers. */
	private void changed(SQLiteDatabase db) {
		// Rebuilds all threads after every write, where the telephony provider updates the touched
		// thread through database triggers.
		db.execSQL("DELETE FROM threads WHERE _id NOT IN (SELECT thread_id FROM sms UNION SELECT thread_id FROM pdu)");
		String ofThread = " FROM messages WHERE thread_id=threads._id";
		db.execSQL("UPDATE threads SET message_count=(SELECT COUNT(*)" + ofThread + "),"
				+ " date=IFNULL((SELECT MAX(date)" + ofThread + "), date),"
				+ " snippet=(SELECT body" + ofThread + " ORDER BY date DESC LIMIT 1),"
				+ " read=(SELECT COUNT(*)" + ofThread + " AND read=0 AND type=1)=0,"
				+ " error=(SELECT COUNT(*)" + ofThread + " AND type=5)");
		ContentResolver resolver = getContext().getContentResolver();
		for (String authority : new String[] { "sms", "mms", "mms-sms" })
			resolver.notifyChange(Uri.parse("content://" + authority), null);
	}
}
