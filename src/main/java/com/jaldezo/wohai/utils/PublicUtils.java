package com.jaldezo.wohai.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 公共工具方法。
 */
public class PublicUtils {

	/**
	 * A single shared Gson. Gson instances are thread-safe, so any thread may use it.
	 */
	private static final Gson mGson = new Gson();

	public static Gson getGson() {
		return mGson;
	}

	/** 32 位小写十六进制 MD5。 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff gives 0..255, so each byte prints as exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Every standard JVM has MD5 and UTF-8, so these exceptions are turned into unchecked
			// ones.
			throw new IllegalStateException(e);
		}
	}

	public static int Dp2Px(Context context, float dp) {
		// + 0.5f rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isLocationOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 两点间的球面距离，单位千米。 */
	public static double getDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude), lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// The haversine formula on a sphere of radius 6371 km; one degree of latitude comes out
		// near 111.2 km.
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** -1 无网络，1 WIFI，2 移动网络。 */
	public static int checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected type other than mobile, such as Ethernet, counts as 1.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
	}

	public static String getPhoneIp(Context context) {
		int ip = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getIpAddress();
		// The int holds the address low byte first, so 0x0100A8C0 gives 192.168.0.1. Without a
		// Wi-Fi address it is 0, giving 0.0.0.0.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
