/*
 * Resolves a phone number to a contact display name off the UI thread and writes the result into a
 * TextView. When the first lookup fails, it swaps a leading 8 for +7, or +7 for 8, and tries once
 * more. The task returns the found name, or else the number as last queried.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.TextView;

class ContactLoader extends AsyncTask<String, Void, String> {

	private final TextView ContactName;
	private Context mContext;

	public ContactLoader(Context context, TextView tView) {
		this.ContactName = tView;
		mContext = context;
	}

	protected String doInBackground(String... params) {
		String names = params[0];

		// An empty number skips both lookups and is returned as is.
		if (names.length() > 0) {

			Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(names));

			Cursor c = mContext.getContentResolver().query(contactUri, null, null, null, null);

			if (c.moveToFirst()) {

				names = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

				c.close();

			} else {
				// contact not found
				c.close();

				// Example: 89161234567 becomes +79161234567, and +79161234567 becomes 89161234567;
				// other numbers are queried again unchanged.
				if (names.charAt(0) == '8') {
					char[] charArray = names.toCharArray();
					names = "+7";
					for (int i = 1; i < charArray.length; i++)
						names += charArray[i];

				}
				else if(names.charAt(0) == '+' && names.charAt(1) == '7'){
					char[] charArray = names.toCharArray();
					names = "8";
					for (int i = 2; i < charArray.length; i++)
						names += charArray[i];
				}

				Uri contactUri2 = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(names));

				c = mContext.getContentResolver().query(contactUri2, null, null, null, null);

				if (c.moveToFirst()) {

					names = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

					c.close();

				} else
					// contact not found
					c.close();

			}
		}
		return names;
	}

	protected void onPostExecute(String contactName) {

		// A cancelled task clears the text instead of showing a result.
		if (isCancelled()) {
			contactName = null;
		}

		if (ContactName != null) {

			ContactName.setText(contactName);

		}
	}

}
