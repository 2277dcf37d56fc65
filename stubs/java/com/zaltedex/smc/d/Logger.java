// Stand-in for the SMC payment helpers: logging to logcat, info only in debug.
package com.zaltedex.smc.d;

import android.util.Log;

public class Logger {
	private static boolean debug;

	public static void a(boolean isDebug) {
		debug = isDebug;
	}

	public static void c(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void a(String tag, Exception e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
