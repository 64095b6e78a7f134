package utils;

import belvevik.ResourceReader;

public final class ByteDecoder {

	/**
	 * Decodes length cp1251 bytes from offset, mapping each byte as ResourceReader does.
	 */
	public static String decode(byte[] data, int offset, int length) {
		StringBuffer buf = new StringBuffer(length);
		for (int i = offset; i < offset + length; i++)
			buf.append(ResourceReader.toChar(data[i]));
		return buf.toString();
	}
}
