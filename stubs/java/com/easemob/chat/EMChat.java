// Stand-in for the Easemob chat SDK 2.x: the client's global settings. It never logs in by itself.
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;

public class EMChat {
    private static final EMChat instance = new EMChat();
    Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setAutoLogin(boolean autoLogin) {
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.debugMode = debugMode;
    }

    public void setAppInited() {
    }
}
