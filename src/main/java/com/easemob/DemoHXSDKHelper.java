package com.easemob;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.domain.User;
import com.jaldezo.wohai.reciver.CallReceiver;

/**
 * The app's chat helper: hears incoming calls (CallReceiver), keeps the signed-in user's chat
 * profile, and keeps the nick and avatar of the people the user chats with, so chat and call screens
 * can show them.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
    /**
     * Contacts live in this private prefs file as "nick_<id>" and "avatar_<id>" pairs, one pair
     * per chat user name.
     */
    private static final String PREFS_CONTACTS = "easemob_contacts";
    private UserProfileManager userProfileManager;

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
        // From Android 13, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps away from CallReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(new CallReceiver(), callFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(new CallReceiver(), callFilter);
        }
    }

    public UserProfileManager getUserProfileManager() {
        // Created on first use and then kept for the life of this helper.
        if (userProfileManager == null) {
            userProfileManager = new UserProfileManager();
        }
        return userProfileManager;
    }

    /** stores an anchor (or other peer) as a chat contact, keyed by its chat user name (the uid) */
    public void saveAnchorIntoEasemodDb(String id, String avatarUrl, String nick) {
        // commit() writes to disk before it returns, so getContact sees the new values right away.
        appContext.getSharedPreferences(PREFS_CONTACTS, Context.MODE_PRIVATE).edit()
                .putString("nick_" + id, nick)
                .putString("avatar_" + id, avatarUrl)
                .commit();
    }

    /** the stored contact, or null */
    public User getContact(String username) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_CONTACTS, Context.MODE_PRIVATE);
        // Only the nick key decides whether a contact exists. saveAnchorIntoEasemodDb always
        // writes both keys together.
        if (!prefs.contains("nick_" + username)) {
            return null;
        }
        User user = new User(username);
        user.setNick(prefs.getString("nick_" + username, null));
        user.setAvatar(prefs.getString("avatar_" + username, null));
        return user;
    }

    public class UserProfileManager {
        private User currentUser;

        /** the profile of the signed-in chat user (getHXId) */
        public User getCurrentUserInfo() {
            String hxId = getHXId();
            // Rebuilt whenever the signed-in id changes, so a profile for an earlier id is never
            // handed out. If both ids are null, the old object is kept.
            if (currentUser == null || !TextUtils.equals(currentUser.getUsername(), hxId)) {
                currentUser = new User(hxId);
            }
            return currentUser;
        }
    }
}
