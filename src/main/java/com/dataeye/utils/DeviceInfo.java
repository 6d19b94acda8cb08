/*
 * Collects app and device identity into static fields that other code reads after init runs. The
 * app id and channel come from stored preferences first, then from the manifest meta-data. Network
 * type, app version name, Wi-Fi MAC, screen size and telephony device id are read from system
 * services. init stops early when no app id can be found, which leaves isDeviceInit false and
 * skips every later field. The Build getters at the end read the system directly and need no init.
 */
package com.dataeye.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo {
    public final static String METAKEY_DC_APPID = "DC_APPID";
    public final static String METAKEY_DC_CHANNEL = "DC_CHANNEL";

    /**
     * Set to true only when init reaches its end; a missing app id sets it back to false.
     */
    public static boolean isDeviceInit = false;//默认初始化失败
    public static String mac = "";
    public static String resolution = "";
    public static String imei = "";
    public static String appVersion = "";
    public static String appId = "";
    public static String channelId = "";
    /**
     * Holds a code from initNetwork; its starting value 0 is also the GPRS code, so 0 alone
     * doesn't show that initNetwork ran.
     */
    public static int networkType = 0;

    /**
     * first init, get app key and channel from meta data
     */
    public static void init(Context context, String appIdParam, String channelIdParam) {
        // Explicit ids are stored only when both are non-empty, so a pair with one blank value is
        // ignored. If appId was already filled by an earlier call, initAppId keeps that value, and
        // the new id is stored but not loaded into the field.
        if (!TextUtils.isEmpty(appIdParam) && !TextUtils.isEmpty(channelIdParam)) {
            setAppIdChannelId(appIdParam, channelIdParam);
        }
        // appId is resolved first because its absence aborts everything after it.
        initAppId(context);
        if (TextUtils.isEmpty(appId)) {
            isDeviceInit = false;
            DCLogger.e("[DeviceInfo.init fail],appId null!!!");
            return;
        }
        initChannel(context);
        initNetwork(context);
        initAppVersion(context);
        initMacAddress(context);
        initResolution(context);
        initImei(context);
        isDeviceInit = true;
        DCLogger.e("[DeviceInfo.init success]");
    }

    public static void initChannel(Context context) {
        // Unlike appId, the channel is read from preferences on every call, so a channel saved by
        // setAppIdChannelId replaces the old one. The manifest value is the fallback, and it is
        // cached in preferences even when it is null.
        channelId = SharedPerfUtils.getSharedPreferencesString(METAKEY_DC_CHANNEL, null);
        if (TextUtils.isEmpty(channelId)) {
            channelId = getMetaConfig(context, METAKEY_DC_CHANNEL);
            SharedPerfUtils.setSharedPreferences(METAKEY_DC_CHANNEL, channelId);
        }
    }

    public static void initAppId(Context context) {
        // Loads only when the field is empty: preferences first, then the manifest, whose result
        // is cached in preferences.
        if (TextUtils.isEmpty(appId)) {
            appId = SharedPerfUtils.getSharedPreferencesString(METAKEY_DC_APPID, null);
            if (TextUtils.isEmpty(appId)) {
                appId = getMetaConfig(context, METAKEY_DC_APPID);
                SharedPerfUtils.setSharedPreferences(METAKEY_DC_APPID, appId);
            }
        }
    }

    /**
     * The value is returned through toString, so numeric meta-data such as 123 comes back as
     * "123". Any failure, including an app with no meta-data bundle, is logged and yields null.
     */
    private static String getMetaConfig(Context context, String metaKey) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = ai.metaData;
            Object meta = b.get(metaKey);
            return meta == null ? null : meta.toString();
        } catch (Exception e) {
            DCLogger.e("[DeviceInfo.getMetaConfig error]", e);
            return null;
        }
    }

    /**
     * Writes only to preferences; the static fields pick these values up through initAppId and
     * initChannel.
     */
    public static void setAppIdChannelId(String appId, String channelId) {
        SharedPerfUtils.setSharedPreferences(METAKEY_DC_APPID, appId);
        SharedPerfUtils.setSharedPreferences(METAKEY_DC_CHANNEL, channelId);
    }

    public static void initAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // On a failed lookup appVersion keeps whatever value it held before.
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DCLogger.e("[DeviceInfo.initAppVersion]," + "error:" + e.getMessage());
        }
    }

    public static void initMacAddress(Context context) {
        // Any failure is logged, and mac keeps its previous value.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
            DCLogger.e("[DeviceInfo.initMacAddress]," + "error:" + e.getMessage());
        }
    }

    public static void initResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The shorter side is always written first, so both orientations report the same string:
        // 1080 wide by 1920 high gives "1080x1920", and 1920 wide by 1080 high also gives
        // "1080x1920".
        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            resolution = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
        } else {
            resolution = displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
        }
    }

    // network type codes: 2 wifi, 3 unknown or not connected, 0 and 4..9 mobile subtypes
    public static void initNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without Wi-Fi or without mobile data has no network info of that type.
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A connected Wi-Fi network takes precedence; mobile data is checked only when Wi-Fi is
        // absent or not connected.
        if (wifi != null && NetworkInfo.State.CONNECTED == wifi.getState()) {
            networkType = 2;
            return;
        }
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && NetworkInfo.State.CONNECTED == mobile.getState()) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Subtypes not listed below, such as LTE or HSPA, fall to the default and get 3, the
            // same code as unknown.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = 3;
                    return;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = 0;
                    return;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = 4;
                    return;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = 5;
                    return;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = 6;
                    return;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = 7;
                    return;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = 8;
                    return;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = 9;
                    return;
                default:
                    networkType = 3;
                    return;
            }
        } else {
            // Neither Wi-Fi nor mobile data is connected.
            networkType = 3;
            return;
        }
    }

    public static void initImei(Context context) {
        // Failures such as a missing permission are logged, and imei keeps its previous value.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            DCLogger.e("[DeviceInfo.initImei]," + "error:" + e.getMessage());
        }
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getBrand() {
        // Joins brand and model with a bar, e.g. brand "acme" and model "X1" give "acme|X1".
        return android.os.Build.BRAND + "|" + android.os.Build.MODEL;
    }
}
