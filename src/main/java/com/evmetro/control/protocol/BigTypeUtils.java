/*
 * Decodes big-endian values from the first 4, 8 or 2 bytes of an array. Each byte is masked with
 * 0xFF so that a negative byte does not spread ones into the higher bits.
 */
package com.evmetro.control.protocol;

/**
 * 大端字节序（网络字节序，高位在前）的转换。
 */
public class BigTypeUtils {

	public static int bytesToInt(byte[] b) {
		// For example, {0, 0, 1, 2} gives 258.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public static long bytesToLong(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}

	public static short byteToShort(byte[] b) {
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}
}
