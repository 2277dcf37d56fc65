/*
 * Keeps one process-wide shake flag, read once from the private preferences file (default true)
 * when the first instance is built, then served from memory. setShake writes the file
 * synchronously with commit before updating the cached copy.
 */
package com.jaldezo.wohai.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationSet {

    private boolean mShake;

    private static final String KEY_SHAKE = "isShake";
    private static final String NAME_PREFERENCES = "APP_SET";

    private SharedPreferences mSharedPreferences;
    private Context mContext;

    private ApplicationSet(Context context) {
        mSharedPreferences = context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE);
        mShake = mSharedPreferences.getBoolean(KEY_SHAKE, true);
    }

    private static ApplicationSet mInstance;

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static ApplicationSet getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApplicationSet(context);
        }
        return mInstance;
    }

    public void setShake(boolean isShake) {
        mSharedPreferences.edit().putBoolean(KEY_SHAKE, isShake).commit();
        this.mShake = isShake;
    }
    public boolean getShake() { return this.mShake; }

}
