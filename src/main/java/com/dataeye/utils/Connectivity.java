/*
 * init records in two static fields whether the active network is a connected wifi, and its SSID.
 * The operator checks read the SIM's MCC+MNC on every call and compare it with fixed code lists.
 * Failures are logged and leave the fields or results at their defaults.
 */
package com.dataeye.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 当前网络是否wifi、wifi名称，以及SIM卡所属运营商
 */
public class Connectivity {
	public static boolean isConnectWifi = false;
	public static String wifiSsid = "";

	public static void init(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			isConnectWifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
			// Cleared before the wifi check, so a switch away from wifi drops the old SSID.
			wifiSsid = "";
			if (isConnectWifi) {
				WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				// A null connection info leaves the SSID empty.
				wifiSsid = wifiInfo == null ? "" : wifiInfo.getSSID();
			}
		} catch (Exception e) {
			DCLogger.e("[Connectivity.init],error:" + e.getMessage());
		}
	}

	/**
	 * The SIM's MCC+MNC code, e.g. "46000", or "" when unknown.
	 */
	private static String getOperator(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = manager.getSimOperator();
			return operator == null ? "" : operator;
		} catch (Exception e) {
			DCLogger.e("[Connectivity.getOperator],error:" + e.getMessage());
			return "";
		}
	}

	public static boolean isChinaMobile(Context context) {
		String operator = getOperator(context);
		// Each check compares exact codes: "" or an unlisted code makes all three false, and since
		// the lists share no code, at most one is true.
		return "46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator);
	}

	public static boolean isChinaUnicom(Context context) {
		String operator = getOperator(context);
		return "46001".equals(operator) || "46006".equals(operator);
	}

	public static boolean isChinaNet(Context context) {
		String operator = getOperator(context);
		return "46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator);
	}
}
