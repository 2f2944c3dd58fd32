/*
 * Hashes a string with SHA-256 and returns the digest as lowercase hex text, or null when the
 * platform lacks the algorithm.
 */
package quavebex.sk.rtshstb.io;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA_256 {

	public static String getHashString(String value) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
			// Like MD5: platform default charset, lowercase hex, here 64 characters.
			return HexHelper.toString(digest.digest(value.getBytes()))
					.toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Callers get null here instead of an exception.
			return null;
		}
	}
}
