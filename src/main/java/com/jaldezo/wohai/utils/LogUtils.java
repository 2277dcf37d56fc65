package com.jaldezo.wohai.utils;

import android.util.Log;

/**
 * 日志输出。
 */
public class LogUtils {

	/**
	 * Always logs at error level; there is no switch to silence it.
	 */
	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}
}
