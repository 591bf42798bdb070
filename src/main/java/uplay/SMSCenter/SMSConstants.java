/*
 * Gathers the content URIs and projection used to read conversation summaries and to turn
 * recipient ids into addresses, plus a test of whether an address is a phone number.
 */
package uplay.SMSCenter;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/** Addresses and columns of the phone's message store that RecipientCache reads. */
public class SMSConstants {
	/**
	 * With simple=true, the query returns one row per thread, which is read with
	 * smsHistoryProjection.
	 */
	public static final Uri allThreadsUri = Uri.parse("content://mms-sms/conversations?simple=true");
	/** Column 1 is the date, 3 the space-separated recipient ids, 4 the snippet. */
	public static final String[] smsHistoryProjection = { "_id", "date", "message_count", "recipient_ids", "snippet" };
	/** Column 0 is the recipient id, 1 its address. */
	public static final Uri allCanonical = Uri.parse("content://mms-sms/canonical-addresses");

	public static class SMSHelper {
		/** A dialable number, as opposed to an e-mail address or a name. */
		public static boolean isPhoneNumber(String address) {
			// Delegates to the platform's PhoneNumberUtils test.
			return PhoneNumberUtils.isWellFormedSmsAddress(address);
		}
	}
}
