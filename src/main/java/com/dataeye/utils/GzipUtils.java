/*
 * Gzip-compresses UTF-8 text into bytes and inflates bytes back, and wraps Android Base64 with
 * DEFAULT flags.
 */
package com.dataeye.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip压缩解压与Base64编解码
 */
public class GzipUtils {

	public static byte[] compress(String str) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		// Closing writes the gzip trailer, so it must come before toByteArray, or the output is
		// cut short.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] decompress2Bytes(byte[] bytes) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = gzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		gzip.close();
		return out.toByteArray();
	}

	public static String encodeBase64(byte[] bytes) {
		// DEFAULT breaks the output into lines, so the result holds newlines.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	public static byte[] decodeBase64(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
