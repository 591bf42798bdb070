/*
 * Keeps the thread ids of SMS drafts in a static singleton that init creates and fills;
 * getInstance returns null until init has run. refresh fills a new set and only then replaces the
 * field, so hasDraft never reads a set that is still being filled.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;

/** The threads that hold an SMS draft (type 3). */
public class DraftCache {
	private static DraftCache instance;
	private final Context context;
	private HashSet<Long> threads = new HashSet<Long>();

	private DraftCache(Context context) {
		this.context = context;
	}

	/** (Re)creates the cache from the store; calling it again only rereads. */
	public static void init(Context context) {
		// The application context is used so the singleton does not hold an activity.
		instance = new DraftCache(context.getApplicationContext());
		instance.refresh();
	}

	public static DraftCache getInstance() {
		return instance;
	}

	/** Rereads the drafts' threads. */
	public void refresh() {
		HashSet<Long> found = new HashSet<Long>();
		Cursor c = context.getContentResolver().query(Uri.parse("content://sms/draft"),
				new String[] { "thread_id" }, null, null, null);
		// A null cursor leaves the set empty, so hasDraft then returns false for every thread.
		if (c != null) {
			while (c.moveToNext())
				found.add(c.getLong(0));
			c.close();
		}
		threads = found;
	}

	public boolean hasDraft(long threadId) {
		return threads.contains(threadId);
	}
}
