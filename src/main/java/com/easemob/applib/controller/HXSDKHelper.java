package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Sets up the Easemob chat client for the app and holds the app-wide chat state. The one instance is
 * the last one created (WoHaiApplication.hxSDKHelper).
 */
public class HXSDKHelper {
    /**
     * Set by every constructor, so it holds the most recently created helper. It is null before
     * any helper exists.
     */
    private static HXSDKHelper me;

    protected Context appContext;
    private HXNotifier notifier;
    private String hxId;
    /** true while a video call screen is open; the notifier stays quiet then */
    public boolean isVideoCalling;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public void onInit(Context context) {
        // The application context is kept so no Activity stays referenced by this long-lived
        // helper.
        appContext = context.getApplicationContext();
        EMChat.getInstance().init(appContext);
        notifier = new HXNotifier(appContext);
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public boolean isLogined() {
        // Login state is read from the chat SDK, not from hxId.
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public String getHXId() {
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
    }
}
