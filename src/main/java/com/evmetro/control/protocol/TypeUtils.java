/*
 * Decodes little-endian values, the reverse byte order of BigTypeUtils, and converts between
 * strings and UTF-8 bytes. Each decoder reads only the first 4, 8 or 2 bytes.
 */
package com.evmetro.control.protocol;

import java.io.UnsupportedEncodingException;

/**
 * 小端字节序（低位在前）的转换，以及字符串与 UTF-8 字节的互转。
 */
public class TypeUtils {

	public static int byteToInt(byte[] b) {
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}

	public static long byteToLong(byte[] b) {
		long v = 0;
		// Walking from the last byte down puts b[7] in the top position, so {1, 0, 0, 0, 0, 0, 0,
		// 0} gives 1.
		for (int i = 7; i >= 0; i--) {
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}

	public static short byteToShort(byte[] b) {
		return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
	}

	public static byte[] stringToByte(String str) throws UnsupportedEncodingException {
		return str.getBytes("UTF-8");
	}

	public static String bytesToString(byte[] b) {
		try {
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			return new String(b);
		}
	}
}
