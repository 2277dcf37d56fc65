// Stand-in for the Easemob chat SDK 2.x: logging, on only in debug mode (EMChat.setDebugMode).
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static boolean debugMode = false;

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }
}
