/*
 * Runs one MMS submission at a time on a background thread and reports the outcome through the
 * bound interface. onStartCommand starts a send only when none is running. The thread then sets
 * state from the submit result, and the first getState call that sees that result resets state to
 * idle.
 */
package uplay.MMSSMS;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import host.Mmsc;

/**
 * Sends the MMS named by the "uri" extra (type 1) to the carrier's MMSC, one transaction at a time,
 * and tells its state through ITransactionService: -1 while idle, 1 while it runs, 5 when the MMSC
 * took the message, 6 when it refused it.
 */
public class TransactionService extends Service {
	/**
	 * Volatile because the send thread writes it while binder calls read it on other threads.
	 */
	private volatile int state = -1;

	private final ITransactionService.Stub binder = new ITransactionService.Stub() {
		/** A finished transaction is reported once; the service is then idle (-1) again. */
		public int getState() {
			// Copied to a local so the value returned is the same one that was tested.
			int reported = state;
			if (reported == 5 || reported == 6)
				state = -1;
			return reported;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String uri = intent.getStringExtra("uri");
		// A start while a send is running, or one without a uri extra, is ignored.
		if (state != 1 && uri != null) {
			state = 1;
			new Thread() {
				public void run() {
					state = send(Uri.parse(uri)) ? 5 : 6;
				}
			}.start();
		}
		// The service is not restarted after its process is killed, so a pending send is not
		// retried.
		return START_NOT_STICKY;
	}

	/** The message's recipients are those of its thread. */
	private boolean send(Uri uri) {
		// If the message row is missing, thread and size both stay 0.
		long size = 0, thread = 0;
		Cursor c = getContentResolver().query(uri, new String[] { "thread_id", "m_size" }, null, null, null);
		if (c.moveToFirst()) {
			thread = c.getLong(0);
			size = c.getLong(1);
		}
		c.close();
		List<String> recipients = new ArrayList<String>();
		// recipient_ids holds space-separated canonical address ids; for example, "3 7" leads to
		// two address lookups below.
		c = getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
				new String[] { "recipient_ids" }, "_id=" + thread, null, null);
		// With no thread row, ids is empty, and split then yields one empty id.
		String ids = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		for (String id : ids.split(" ")) {
			c = getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), new String[] { "address" },
					"_id=?", new String[] { id }, null);
			// Ids without a canonical address row are skipped, so the recipient list can be
			// shorter than the id list.
			if (c.moveToFirst())
				recipients.add(c.getString(0));
			c.close();
		}
		return Mmsc.submit(recipients, size);
	}
}
