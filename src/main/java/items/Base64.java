/*
 * Encodes text as Base64 over its UTF-8 bytes, or the platform charset if UTF-8 is unsupported:
 * each three-byte group is packed into a 24-bit block and cut into four six-bit alphabet indices.
 */
package items;

import java.io.UnsupportedEncodingException;

public final class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Encodes the UTF-8 bytes of the text, three bytes to four characters, padded with '='.
	 */
	public static StringBuffer encode(String text) {
		byte[] data;
		try {
			data = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			data = text.getBytes();
		}

		// The capacity is the exact output length, four characters per started group: 4 bytes give
		// (4 + 2) / 3 * 4 = 8.
		StringBuffer result = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int rest = data.length - i;
			int block = (data[i] & 0xFF) << 16;
			if (rest > 1)
				block |= (data[i + 1] & 0xFF) << 8;
			if (rest > 2)
				block |= data[i + 2] & 0xFF;

			result.append(ALPHABET.charAt((block >> 18) & 63));
			result.append(ALPHABET.charAt((block >> 12) & 63));
			// With one byte left (rest 1) both last characters are '='; with two, only the fourth.
			result.append(rest > 1 ? ALPHABET.charAt((block >> 6) & 63) : '=');
			result.append(rest > 2 ? ALPHABET.charAt(block & 63) : '=');
		}
		return result;
	}
}
