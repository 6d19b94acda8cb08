/*
 * Turns bytes into uppercase hex, two digits per byte with the high nibble first, and turns such
 * text back into bytes; null gives null both ways.
 */
package com.dataeye.protocol;

/**
 * 字节数组与十六进制字符串的互转
 */
public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String bytes2HexStr(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// For byte 0xA5 (-91), >> 4 sign-extends to -6 and & 0x0F gives 10, so 'A'; the low
			// nibble gives 5, so "A5".
			chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
			chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	public static byte[] hexStr2Bytes(String str) {
		if (str == null) {
			return null;
		}
		// Odd-length input drops its last character, since the length is halved and rounded down.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
