// Stand-in for the Easemob chat SDK 2.x: the chat cloud kept in this process. Accounts, login and
// conversations are held in memory, sends succeed locally, and a call walks through its states with
// no remote peer (the called side answers at once). Callbacks and events arrive on the main looper.
package com.easemob.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMCallStateChangeListener.CallError;
import com.easemob.chat.EMCallStateChangeListener.CallState;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMEventListener> eventListeners = new ArrayList<EMEventListener>();
    private final List<EMCallStateChangeListener> callListeners = new ArrayList<EMCallStateChangeListener>();
    private String currentUser;
    private String callPeer;
    private boolean callIncoming;
    private boolean callAccepted;

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (accounts.containsKey(username)) {
            throw new EaseMobException(-1015, "user already exist");
        }
        accounts.put(username, password);
    }

    public synchronized void login(final String username, String password, final EMCallBack callBack) {
        final boolean ok = password != null && password.equals(accounts.get(username));
        if (ok) {
            currentUser = username;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(-1005, "invalid user or password: " + username);
                }
            }
        });
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void logout() {
        endCall();
        synchronized (this) {
            currentUser = null;
        }
    }

    public void logout(final EMCallBack callBack) {
        logout();
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    public void loadAllConversations() {
        // conversations are kept in memory, so there is nothing to load
    }

    public void updateCurrentUserNick(String nick) {
        // the stand-in cloud sends no push notifications, where this nick would show
    }

    public synchronized EMConversation getConversation(String username) {
        Map<String, EMConversation> mine = conversations.get(currentUser);
        if (mine == null) {
            mine = new HashMap<String, EMConversation>();
            conversations.put(currentUser, mine);
        }
        EMConversation conversation = mine.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            mine.put(username, conversation);
        }
        return conversation;
    }

    public synchronized void deleteAllConversation() {
        conversations.remove(currentUser);
    }

    public synchronized void sendMessage(EMMessage message) throws EaseMobException {
        if (currentUser == null) {
            throw new EaseMobException(-1001, "not logged in");
        }
        message.from = currentUser;
    }

    // Stand-in only: the cloud delivers a message from a peer to the logged-in user (tests use it).
    public synchronized void receiveMessage(String from, final EMMessage message) {
        message.from = from;
        message.to = currentUser;
        message.direct = EMMessage.Direct.RECEIVE;
        if (message.type != EMMessage.Type.CMD) {
            getConversation(from).addMessage(message);
        }
        final EMNotifierEvent event = new EMNotifierEvent(message.type == EMMessage.Type.CMD
                ? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage, message);
        final List<EMEventListener> listeners = new ArrayList<EMEventListener>(eventListeners);
        post(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    public synchronized void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
        if (!callListeners.contains(listener)) {
            callListeners.add(listener);
        }
    }

    public synchronized void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        callListeners.remove(listener);
    }

    public String getIncomingCallBroadcastAction() {
        return "com.easemob.chat.incomingcall";
    }

    public synchronized void makeVideoCall(String username) throws EMServiceNotReadyException {
        if (currentUser == null) {
            throw new EMServiceNotReadyException("not logged in");
        }
        callPeer = username;
        callIncoming = false;
        callAccepted = true;
        notifyCall(CallState.CONNECTING, CallError.ERROR_NONE);
        notifyCall(CallState.CONNECTED, CallError.ERROR_NONE);
        notifyCall(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    // Stand-in only: the cloud rings the logged-in user with a call from a peer (tests use it).
    public synchronized void receiveCall(String from, String type) {
        callPeer = from;
        callIncoming = true;
        callAccepted = false;
        notifyCall(CallState.CONNECTED, CallError.ERROR_NONE);
        EMChat.getInstance().appContext.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                .setPackage(EMChat.getInstance().appContext.getPackageName())
                .putExtra("from", from).putExtra("type", type));
    }

    public synchronized void answerCall() throws EMNoActiveCallException, EMNetworkUnconnectedException {
        if (currentUser == null) {
            throw new EMNetworkUnconnectedException("not logged in");
        }
        if (callPeer == null || !callIncoming || callAccepted) {
            throw new EMNoActiveCallException("no incoming call");
        }
        callAccepted = true;
        notifyCall(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public synchronized void rejectCall() throws EMNoActiveCallException {
        if (callPeer == null || !callIncoming || callAccepted) {
            throw new EMNoActiveCallException("no incoming call");
        }
        callPeer = null;
        notifyCall(CallState.DISCONNNECTED, CallError.ERROR_NONE);
    }

    public synchronized void endCall() {
        if (callPeer != null) {
            callPeer = null;
            notifyCall(CallState.DISCONNNECTED, CallError.ERROR_NONE);
        }
    }

    public boolean isDirectCall() {
        return true;
    }

    private void notifyCall(final CallState state, final CallError error) {
        final List<EMCallStateChangeListener> listeners = new ArrayList<EMCallStateChangeListener>(callListeners);
        post(new Runnable() {
            @Override
            public void run() {
                for (EMCallStateChangeListener listener : listeners) {
                    listener.onCallStateChanged(state, error);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
