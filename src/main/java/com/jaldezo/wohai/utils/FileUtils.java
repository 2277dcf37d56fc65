package com.jaldezo.wohai.utils;

import android.content.Context;

// TEMP stub until the shared FileUtils lands on main.
public class FileUtils {
	public static String getPictureTempPath(Context context) {
		return context.getCacheDir() + "/picture/";
	}
}
