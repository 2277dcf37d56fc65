package com.jaldezo.wohai.utils;

import android.content.Context;

import java.io.File;

/** Where pictures are cached and made before upload, and cleaning them. */
public class FileUtils {

	/** The folder (ending in "/") for pictures made before an upload. */
	public static String getPictureTempPath(Context context) {
		// This only builds the path; the folder is not created here.
		return new File(context.getCacheDir(), "picture_temp").getAbsolutePath() + "/";
	}

	/** Deletes the cached pictures: everything under the app's cache folders. */
	public static void cleanPictureCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/**
	 * Depth-first, so each folder is emptied before it is deleted. A null dir (no external cache)
	 * or a plain file returns at once. The two cache folders themselves remain.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			file.delete();
		}
	}
}
