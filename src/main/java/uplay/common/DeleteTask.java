/*
 * Runs one content-provider delete off the main thread and then notifies the caller's handler. The
 * constructor stores its arguments and starts the task at once. doInBackground builds the
 * conversations URI and deletes, and onPostExecute, back on the main thread, sends the refresh
 * message. Callers only construct it; an AsyncTask runs once, so calling execute on it again would
 * throw.
 */
package uplay.common;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Deletes the messages of one conversation, or of all conversations when threadId is null, in the
 * background. where limits the messages ("" for all, "locked=0" to keep locked ones). The handler
 * then gets message 3, on which the conversation list requeries.
 */
public class DeleteTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Sent as an empty message, so the receiving handler can key only on this what value.
	 */
	private static final int MSG_ADAPTER_REFRESH = 3;
	private final Context context;
	private final String threadId;
	private final Handler handler;
	private final String where;

	public DeleteTask(Context context, String threadId, Handler handler, String where) {
		this.context = context;
		this.threadId = threadId;
		this.handler = handler;
		this.where = where;
		// The task starts from the constructor, so every field must be assigned above this line,
		// because the background thread reads them.
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String uri = "content://mms-sms/conversations" + (threadId == null ? "" : "/" + threadId);
		// An empty where is passed on as null, which means no filter. where itself must not be
		// null, since length() is called on it.
		context.getContentResolver().delete(Uri.parse(uri), where.length() > 0 ? where : null, null);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// This runs on the main thread after the delete has finished, so the refresh already sees
		// the rows gone. The row count returned by delete is not passed on.
		handler.sendEmptyMessage(MSG_ADAPTER_REFRESH);
	}
}
