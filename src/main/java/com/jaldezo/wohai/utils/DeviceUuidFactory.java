package com.jaldezo.wohai.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：第一次生成后保存在 SharedPreferences 中。
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID mUuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		// Generated only on the first run. Later runs read the saved value, so the id lasts until
		// the app data is cleared.
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
		}
		// fromString throws if the saved string is not a valid UUID.
		mUuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return mUuid;
	}
}
