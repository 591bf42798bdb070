package host;

import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Stand-in for the carrier's MMSC (a server that can't be had): it takes a message addressed to
 * phone numbers only and no larger than its size limit, and refuses any other.
 */
public class Mmsc {
	public static final long MAX_SIZE = 300 * 1024;

	public static boolean submit(List<String> recipients, long size) {
		if (recipients.isEmpty() || size > MAX_SIZE)
			return false;
		for (String recipient : recipients)
			if (!PhoneNumberUtils.isWellFormedSmsAddress(recipient))
				return false;
		return true;
	}
}
