/*
 * Persists the SDK's values in one private SharedPreferences file. init must run before any get or
 * set: until then sp is null and every call throws NullPointerException. Each set is its own edit,
 * committed at once.
 */
package com.dataeye.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的持久化键值存储，保存在同一个SharedPreferences文件中
 */
public class SharedPerfUtils {
	private static final String SP_NAME = "game_analytics_sdk";
	private static SharedPreferences sp = null;

	public static void init(Context context) {
		// The application context is used, so the store holds no reference to an Activity.
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferencesString(String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	/**
	 * Reading a key stored with another type makes SharedPreferences throw ClassCastException.
	 */
	public static long getSharedPreferencesLong(String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public static int getSharedPreferencesInt(String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}

	public static void setSharedPreferences(String key, String value) {
		// commit writes synchronously before returning.
		sp.edit().putString(key, value).commit();
	}

	public static void setSharedPreferences(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public static void setSharedPreferences(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
