/*
 * Converts between hexadecimal text and byte arrays, with two characters per byte.
 */
package quavebex.sk.rtshstb.io;

public class HexHelper {
	/**
	 * s needs at least two characters because of the prefix check, and an odd trailing character
	 * is dropped by the division; for example "0x1F" gives startPosition 2, length 1 and the byte
	 * 1*16+15 = 31.
	 */
	public static byte[] toByteArray(String s) {
		int startPosition = 0;
		if (s.charAt(0) == '0' && s.charAt(1) == 'x') {
			startPosition = 2;
		}

		byte[] data = new byte[(s.length() - startPosition) / 2];
		char[] hex_characters = s.toCharArray();
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (((getValue(hex_characters[startPosition + 2 * i]) * 16 + getValue(hex_characters[startPosition + 2 * i + 1])) & 0xFF));
		}

		return data;
	}

	public static String toString(byte[] bytes) {
		char[] c_chars = new char[2 * bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The mask after the shift removes sign bits: byte -85 shifts to -6, masks to 10 and
			// is written as 'A'.
			c_chars[0 + (2 * i)] = toChar((int) (bytes[i] >> 4) & 0xF);
			c_chars[1 + (2 * i)] = toChar((int) bytes[i] & 0xF);
		}
		return new String(c_chars);
	}

	public static int getValue(char s) {
		if (s >= '0' && s <= '9') {
			return (int) (s - '0');
		} else if (s >= 'a' && s <= 'z') {
			return (int) (s - 'a' + 10);
		} else if (s >= 'A' && s <= 'Z') {
			return (int) (s - 'A' + 10);
		} else {
			// Any character that is not a digit or a letter counts as 0.
			return 0;
		}
	}

	public static char toChar(int i) {
		if (i >= 0 && i <= 9) {
			return (char) (i + '0');
		} else if (i >= 10) {
			return (char) ('A' + (i - 10));
		} else {
			return '0';
		}
	}
}
