/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters, or
 * null when MD5 is unavailable.
 */
package quavebex.sk.rtshstb.io;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String getHashString(String value) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			return HexHelper.toString(digest.digest(value.getBytes()))
					.toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}
}
