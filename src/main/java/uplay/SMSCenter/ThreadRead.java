/*
 * Marks one conversation's SMS and MMS as read, clears the new-message notification and refreshes
 * the unread count used by the widget. Each instance starts its own HandlerThread, and init posts
 * a task to it that starts a separate worker thread and then quits the looper. The worker updates
 * read flags and, when any row changed, waits a second before cancelling the notification. It then
 * counts unread inbox SMS and MMS, stores the sum under UNREAD_COUNT and calls
 * ShortcutWidget.Update.
 */
package uplay.SMSCenter;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.Widgets.ShortcutWidget;

public class ThreadRead {
	private final Handler queryHandler;
	private final Looper queryLooper;

	/**
	 * The handler thread keeps running until the task posted by init quits its looper.
	 */
	ThreadRead() {
		HandlerThread thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		queryLooper = thread.getLooper();
		queryHandler = new RecipientQueryHandler(queryLooper);
	}

	public void init(final Context context, final int Thread_Id) {

		queryHandler.post(new Runnable() {

			public void run() {
				new Thread(new Runnable() {
					public void run() {

						// Mark the thread's SMS and MMS as read
						ContentValues cv = new ContentValues();
						cv.put("read", 1);
						// count sums the rows changed in both providers; zero means nothing was
						// unread, so the notification is left alone.
						int count = context.getContentResolver().
								update(Uri.parse("content://sms"), cv,
										"read=0 and thread_id=" + Thread_Id, null);
						count += context.getContentResolver().
								update(Uri.parse("content://mms"), cv,
										"read=0 and thread_id=" + Thread_Id, null);
						if (count != 0) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
							NotificationManager nm = (NotificationManager) context.
									getSystemService(Context.NOTIFICATION_SERVICE);
							nm.cancel("SMS_01_CENTER", sms_reciever.NOTIFICATION_ID);

						}

						// Recount unread inbox messages for the widget
						Cursor c = context.getContentResolver().
								query(Uri.parse("content://sms/inbox"), null, "read = 0", null, null);

						int unread = c.getCount();
						c.close();

						c = context.getContentResolver().query(Uri.parse("content://mms/inbox"), null,
								"read = 0", null, null);

						unread += c.getCount();
						c.close();
						Preferences pref = new Preferences(context);
						if (c != null) {
							pref.setInt("UNREAD_COUNT", unread);
						}
						ShortcutWidget.Update(context);
					}
				}).start();
				// Runs right after the worker starts, not after it finishes; once quit, the looper
				// takes no more posts, so each instance serves one init call.
				queryLooper.quit();
			}

		});

	}

	private static class RecipientQueryHandler extends Handler {

		public RecipientQueryHandler(Looper looper) {
			super(looper);

		}

	}
}
