// Stand-in for the Baidu location SDK: network state of the device, as c.a(int) asks for it.
package com.baidu.location.h;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class l {
	private static final l INSTANCE = new l();
	private static Context context;

	public static l a() {
		return INSTANCE;
	}

	public static void a(Context ctx) {
		context = ctx.getApplicationContext();
	}

	// Whether the device is connected through Wi-Fi
	public boolean c9() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
