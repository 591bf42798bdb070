/*
 * Hashes the UTF-8 bytes of the text with SHA-1 and writes each of the 20 digest bytes as two hex
 * digits, giving a 40-character string.
 */
package uplay.SMSCenter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 of a text (UTF-8), as lowercase hex; signs the server requests. */
public class AeSimpleSHA1 {
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		// %02x keeps leading zeros, so byte 0x0a gives "0a"; a negative byte is formatted as its
		// unsigned value.
		for (byte b : hash)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
