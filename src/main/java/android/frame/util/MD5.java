/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as lowercase hex.
 */
package android.frame.util;

import java.security.MessageDigest;

public class MD5 {

	/** 32 位小写的十六进制 MD5 (UTF-8) **/
	public static String getMD5(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff maps negative bytes to 0–255, so each byte gives exactly two digits:
				// -1 becomes ff.
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available
			throw new RuntimeException(e);
		}
	}
}
