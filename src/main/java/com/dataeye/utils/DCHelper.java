/*
 * Shared helpers for permissions, text length, the clock in seconds, network state, MD5 hex, and
 * sending a sync by HTTP POST. postDcSync sends the Jce bytes from JceStruct.toByteArray as the
 * request body.
 */
package com.dataeye.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dataeye.data.DCSync;
import com.dataeye.protocol.HexUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 权限、时间、网络、摘要与上报的公用方法
 */
public class DCHelper {

	/**
	 * True only when every permission in the list is granted to the app.
	 */
	public static boolean checkPermission(Context ctx, String[] permissions) {
		PackageManager pm = ctx.getPackageManager();
		// An empty array gives true; the loop stops and logs at the first missing permission.
		for (String permission : permissions) {
			if (pm.checkPermission(permission, ctx.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				DCLogger.e("[DCHelper.checkPermission] miss " + permission);
				return false;
			}
		}
		return true;
	}

	/**
	 * The text cut to at most max characters; null stays null.
	 */
	public static String limit(String str, int max) {
		if (str == null || str.length() <= max) {
			return str;
		}
		// With max 32, a 37-character server name keeps its first 32 characters, the value
		// AccountTest expects.
		return str.substring(0, max);
	}

	/**
	 * 当前时间，单位秒
	 */
	public static int getCurrentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives false.
		return info != null && info.isConnected();
	}

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Gives 32 lowercase hex characters; any failure, including a null str, is logged and
			// gives "".
			return HexUtil.bytes2HexStr(digest).toLowerCase(Locale.US);
		} catch (Exception e) {
			DCLogger.e("[DCHelper.md5],error:" + e.getMessage());
			return "";
		}
	}

	/**
	 * POSTs the sync; true only on a 200.
	 */
	public static boolean postDcSync(String url, DCSync sync) throws IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// The body is the raw Jce encoding of the sync.
		httppost.setHeader("Content-Type", "dataeye-binary-data");
		httppost.setEntity(new ByteArrayEntity(sync.toByteArray()));
		HttpResponse response = httpclient.execute(httppost);
		// The response body is consumed before the status is read; an IOException from execute or
		// consume propagates, and any status other than 200, even another 2xx, gives false.
		EntityUtils.consume(response.getEntity());
		return response.getStatusLine().getStatusCode() == 200;
	}
}
