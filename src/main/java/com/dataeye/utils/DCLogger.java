/*
 * Wraps android.util.Log behind two static switches: dubug gates the info calls and error gates
 * the error calls, and overloads without a tag use TAG.
 */
package com.dataeye.utils;

import android.util.Log;

/**
 * 输出调试的api
 */
public class DCLogger {
	/**
	 * Starts true and is flipped by setDebugOff and setDebugOn; error changes only by direct
	 * assignment.
	 */
	public static boolean dubug = true;
	public static boolean error = true;

	public static final String TAG = "DCLOG";

	public static void setDebugOff() {
		dubug = false;
	}

	public static void setDebugOn() {
		dubug = true;
	}

	public static void i(String tag, String msg) {
		if (dubug) {
			Log.i(tag, msg);
		}
	}

	public static void i(String msg) {
		if (dubug) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (error) {
			Log.e(tag, msg, tr);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (error) {
			Log.e(TAG, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (error) {
			Log.e(tag, msg);
		}
	}

	public static void e(String msg) {
		if (error) {
			Log.e(TAG, msg);
		}
	}
}
