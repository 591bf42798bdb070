/*
 * Holds the 64 standard base64 characters in index order, so value 0 maps to 'A' and 63 maps to
 * '/'.
 */
package uplay.SMSCenter.util;

/** The base64 alphabet that const_string.encodeBase64 encodes with. */
public class Base64 {
	public static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
}
