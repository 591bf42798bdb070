/*
 * Checks the SMS service's MMS monitor against Android's MMS boxes (3 drafts, 4 outbox, 2 sent, 5
 * failed). An MMS that fits must pass through the outbox to sent, and the client callback must be
 * refreshed along the way. An MMS over Mmsc.MAX_SIZE must end in failed with its insert date kept
 * in exp, and the monitor must not file it again.
 */
package uplay.SMSCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uplay.SMSCenter.Start.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

import host.Mmsc;

public class MmsTest extends OnHost {
	@Before
	public void setUp() throws Exception {
		services();
	}

	/** An MMS of this size in the conversation with +79161234567. */
	static Uri mms(long size, long date) {
		ContentValues values = new ContentValues();
		// The SMS is inserted first to give the conversation a thread id, which the MMS row then
		// shares.
		values.put("thread_id", ChatTest.thread(message("+79161234567", 1, "Привет")));
		// Box 3 is drafts; the monitor must move the row from there.
		values.put("msg_box", 3);
		values.put("m_size", size);
		values.put("date", date);
		return app().getContentResolver().insert(Uri.parse("content://mms"), values);
	}

	/**
	 * Returns the row's box, date and exp in that column order, already on its first row, so
	 * getInt(0) is the box.
	 */
	static Cursor row(Uri mms) {
		Cursor c = app().getContentResolver().query(mms, new String[] { "msg_box", "date", "exp" }, null, null, null);
		c.moveToFirst();
		return c;
	}

	@Test
	public void monitorMovesAnMmsThroughTheOutboxToSentOrToFailedKeepingItsDate() throws Exception {
		// Counts adapterRefresh calls from the service; the test needs at least two over the
		// outbox and sent moves.
		AtomicInteger refreshes = new AtomicInteger();
		smsService().registerCallback(new ISMSChatCallback.Stub() {
			public void valueChanged(int value) {
			}

			public void adapterRefresh(boolean active, String smsLeft, String smsLeftSNG, String smsLeftFlash) {
				refreshes.incrementAndGet();
			}
		});
		Uri taken = mms(1024, 1000);
		// The monitor gets the row's URI and its id, which is the URI's last path segment.
		smsService().StartMonitor(taken.toString(), taken.getLastPathSegment());
		waitFor(() -> row(taken).getInt(0) == 4);
		waitFor(() -> row(taken).getInt(0) == 2);
		assertTrue(refreshes.get() >= 2);

		// One byte over Mmsc.MAX_SIZE, so this row must end in box 5 instead of sent.
		Uri refused = mms(Mmsc.MAX_SIZE + 1, 2000);
		smsService().StartMonitor(refused.toString(), refused.getLastPathSegment());
		waitFor(() -> row(refused).getInt(0) == 5);
		// exp keeps the insert date 2000, while date (column 1) is restamped with the time of
		// failure.
		assertEquals(2000, row(refused).getLong(2));
		long failedAt = row(refused).getLong(1);
		assertTrue(failedAt > 2000);
		// the monitor lets a refused MMS go: its next pass, five seconds on, files it no more
		for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end;)
			serve();
		// If the monitor had filed the row again, date would carry a newer stamp.
		assertEquals(failedAt, row(refused).getLong(1));
	}
}
