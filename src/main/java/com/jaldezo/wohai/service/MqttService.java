/*
 * Keeps one MQTT connection for the app inside an Android service: the first bind builds the
 * client and connects, and every connect and subscribe step runs as a queued mission on a single
 * worker thread. Failures, lost connections and network changes post CODE_RECONNECT to a
 * main-thread handler, which hands connect() back to the worker; the reconnect count and the
 * mNeedReconnect flag decide whether it keeps trying. Topics are remembered in mSubscribers so
 * each successful connect subscribes them again. Each arriving message is read as JSON, dispatched
 * on its "type" field and rebroadcast as an intent carrying a parsed model.
 */
package com.jaldezo.wohai.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.model.mqtt.BonusUser;
import com.jaldezo.wohai.model.mqtt.ChatBanMsg;
import com.jaldezo.wohai.model.mqtt.Cheat;
import com.jaldezo.wohai.model.mqtt.CheatBonus;
import com.jaldezo.wohai.model.mqtt.GiftBoxCount;
import com.jaldezo.wohai.model.mqtt.RewardAnchor;
import com.jaldezo.wohai.model.mqtt.TreasureWin;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.MqttMsgFactory;
import com.jaldezo.wohai.utils.PublicUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONObject;

/**
 * Implements MqttCallback so the client set up in initMqtt reports lost connections, arrivals and
 * deliveries straight to this service.
 */
public class MqttService extends Service implements MqttCallback {
    private static final String TAG = "MqttService";

    /**
     * Sent as a broadcast after every successful connect, before the stored topics are subscribed
     * again, since those subscriptions are only queued at that point.
     */
    public static final String INTENT_CONNECT_COMPLETE = "com.jaldezo.wohai.service.MqttService.connectComplete";
    /**
     * Broadcasting this action makes loginOutReceiver call disconnect, which also stops reconnects
     * from connectionLost through mNeedReconnect.
     */
    public static final String INTENT_ACTION_DISCONNECT = "com.jaldezo.wohai.service.MqttService.action.disconnect";

    /**
     * Intent extras read in onBind: the topic to subscribe and a Serializable listener told of its
     * outcome.
     */
    private static final String KEY_SUBSCRIBER_ID = "subscriberId";
    private static final String KEY_SUBSCRIBER_LISTENER = "subscriberListener";

    /**
     * Every broadcast on the shared MqttMessageReceiver action carries the message type under this
     * key, so one receiver can tell the models apart.
     */
    public static final String KEY_TYPE = "type";

    public static final String KEY_CHAT_DATA = "Chat_data";
    public static final String KEY_PRESENT_DATA = "Present_data";
    public static final String KEY_DATA = "data";
    public static final String KEY_BAN_CHAT = "ban_chat";
    public static final String KEY_TOPIC = "topic";
    /**
     * Values of the KEY_TOPIC extra on chat broadcasts: private when the topic name contains
     * "private", public otherwise.
     */
    public static final int VALUE_PUBLIC = 1;
    public static final int VALUE_PRIVATE = 2;

    // System notification
    public static final String SYSTEM_NOTIFICATION = "/notification/system";


    /**
     * Callbacks for one subscribe call; when a listener is given, both run on the worker thread,
     * not on the caller's.
     */
    public interface IMqttSubscriberListener {
        /**
         * Invoked when a action completes successfully.
         */
        void onSuccess();
        /**
         * Reasons passed to onFail: the client was not connected, or subscribing threw an
         * MqttException.
         */
        int WHY_CODE_NOT_CONNECTED = 1;
        int WHY_CODE_EXCEPTION = 2;

        /**
         * Invoked when a action fails.
         * @param whyCode WHY_CODE_NOT_CONNECTED and WHY_CODE_EXCEPTION
         */
        void onFail(int whyCode);
    }


    /**
     * Returned from onBind so in-process clients can call subscribe, publishMessage and the other
     * public methods directly.
     */
    public class MqttBinder extends Binder {
        public MqttService getMqttService () {
            return MqttService.this;
        }
    }

    private NetWorkChangeReceiver mNetWorkChangeReceiver;
    private loginOutReceiver mLoginOutReceiver;

    private Handler mHandler;
    private ThisThread mThread;


    /**
     * Created by the first onBind mission and kept for the service's life; the receivers check it
     * for null before use.
     */
    private MqttClient mMqttClient;
    /**
     * Set of topics, when mqtt service lose connection, it can continue subscribe again.
     */
    private Set<String> mSubscribers;


    /**
     * The only message code on mHandler; it means "queue a connect on the worker if there is a
     * network".
     */
    private static final int CODE_RECONNECT = 1;

    private MqttBinder mMqttBinder;

    private Gson mGson;

    /**
     * Static flag read by connectionLost: disconnect clears it so a deliberate disconnect is not
     * followed by a reconnect, and each onBind mission sets it again.
     */
    public static boolean mNeedReconnect = true;

    /**
     * Receivers, the topic set and the handler are all set up before the worker thread starts, so
     * missions queued by onBind find them ready.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mNetWorkChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangeReceiver, filter);

        if (mGson == null) {
            mGson = PublicUtils.getGson();
        }

        mLoginOutReceiver = new loginOutReceiver();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction(INTENT_ACTION_DISCONNECT);
        registerReceiver(mLoginOutReceiver, loginFilter);
        mSubscribers = new HashSet<>();
        // Created without a Looper argument, so it runs on the thread calling onCreate, the main
        // thread; it only checks the network and passes connect() to the worker, keeping blocking
        // network work off that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CODE_RECONNECT:
                        // A -1 from checkNetState is taken as no network and the message is
                        // dropped; a later connectivity broadcast posts a new one.
                        long netType = PublicUtils.checkNetState(getApplicationContext());
                        if (netType != -1) {
                            mThread.addMission(new Runnable() {
                                @Override
                                public void run() {
                                    connect();
                                }
                            });
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing here.
                return false;
            }
        });
        mThread = new ThisThread();
        mThread.start();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Runs on every bind, but the client is built and connected only while mMqttClient is
        // still null; later binds only add their subscription.
        if (mMqttBinder == null) {
            mMqttBinder = new MqttBinder();
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                mNeedReconnect = true;
                // Anonymous id, e.g. millis 123456 and random 42 give "android12345642"; the int
                // cast keeps the random part in 0 to 999. A logged-in account replaces it with
                // "android_" plus its uid.
                String userName = "android"+System.currentTimeMillis() + (int)(Math.random() * 1000);
                if (WoHaiApplication.getAccountInfo() != null) {
                    Account account = WoHaiApplication.getAccountInfo();
                    userName = "android_" + account.getUid();
                }

                if (mMqttClient == null) {
                    initMqtt(userName + "");
                    connect();
                }
                String subscriberId = intent.getStringExtra(KEY_SUBSCRIBER_ID);
                // The listener travels as a Serializable extra, so the caller must put a
                // Serializable implementation of the interface into the bind intent.
                IMqttSubscriberListener listener = (IMqttSubscriberListener) intent.getSerializableExtra(KEY_SUBSCRIBER_LISTENER);
                // Bind intents without a non-empty topic or a listener only make sure the
                // connection exists.
                if (subscriberId != null && !"".equals(subscriberId) && listener != null) {
                    subscribe(subscriberId, 0, listener);
                }
            }
        };

        // The subscribe call inside this mission queues another mission, so it runs after
        // connect() here has finished.
        mThread.addMission(r);
        return mMqttBinder;
    }


    /**
     * init the mqtt client
     */
    private void initMqtt(String clientId) {

        // Paho keeps its message store as files under the JVM temp directory.
        String tmpDir = System.getProperty("java.io.tmpdir");
        MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);

        try {
            // setCallback routes connectionLost, messageArrived and deliveryComplete to this
            // service.
            mMqttClient = new MqttClient(Constants.getMqttHost(false), clientId, dataStore);
            mMqttClient.setCallback(this);
        } catch (MqttException e) {
            e.printStackTrace();
            Log.e(TAG, "Unable to set up client: "+e.toString());
            // A client that cannot be created ends the whole process with status 1.
            System.exit(1);
        }
    }


    /**
     * Set on each successful connect; connectionLost logs from it how long the connection lasted.
     */
    private long mMqttStartTime;
    /**
     * Base reconnect delay in milliseconds.
     */
    private static final int RECONNECT_TIME = 4000;
    /**
     * Consecutive failed connect attempts; reset to 0 on success or when the client turns out to
     * be connected after all.
     */
    public static int mCount_reconnect = 0;

    /**
     * Runs only on the worker thread, from onBind missions and from CODE_RECONNECT, and blocks
     * until the broker answers or the 60 second timeout ends.
     */
    private void connect() {
        long t1 = System.currentTimeMillis();
        Log.d(TAG, "MQTT Client try to connect.");
        MqttConnectOptions conOpt = new MqttConnectOptions();
        // With a clean session the broker forgets subscriptions between connections, which is why
        // every topic in mSubscribers is subscribed again below.
        conOpt.setCleanSession(true);
        conOpt.setConnectionTimeout(60);
        try {
            mMqttClient.connect(conOpt);
            mMqttStartTime = System.currentTimeMillis();
            sendBroadcast(new Intent(INTENT_CONNECT_COMPLETE));
            Log.d(TAG, "MQTT Client connect success coast " + (System.currentTimeMillis() - t1) + " ms");
            mCount_reconnect = 0;
            // subscribe only queues missions, so the set is not changed while this loop walks it;
            // the subscriptions themselves run after connect() returns.
            Iterator<String> it = mSubscribers.iterator();
            while (it.hasNext()) {
                subscribe(it.next(), 0, null);
            }
            // The system notification topic is subscribed on every connect, which
            // TYPE_TREASURE_WIN handling depends on.
            subscribe(SYSTEM_NOTIFICATION, 0, null);
        } catch (MqttException e) {
            Log.e(TAG, "Unable to connect: "+e.toString());
            boolean mqttConnected = (mMqttClient != null && mMqttClient.isConnected());
            if (!mqttConnected) {
                mCount_reconnect ++;
                // Delays: failures 1 to 4 wait 4000 ms; from 5 on the wait is (count - 4) * 4000,
                // e.g. count 5 gives 4000 ms, 10 gives 24000 ms and 19 gives 60000 ms; the 20th
                // failure stops the service.
                if (mCount_reconnect < 5) {
                    mHandler.sendEmptyMessageDelayed(CODE_RECONNECT, RECONNECT_TIME);
                    Log.e(TAG, "Try to reconnect after "+ RECONNECT_TIME + " ms");
                } else if (mCount_reconnect < 20) {
                    // back off: the delay grows with each further failed attempt
                    mHandler.sendEmptyMessageDelayed(CODE_RECONNECT, (mCount_reconnect - 5 + 1) * RECONNECT_TIME);
                    Log.e(TAG, "Try to reconnect after "+ (mCount_reconnect - 5 + 1) * RECONNECT_TIME + " ms");
                } else {
                    Log.e(TAG, "Stop reconnect");
                    stopSelf();
                }
                e.printStackTrace();
            } else {
                // The exception came with the client connected, so it is not counted as a failure.
                mCount_reconnect = 0;
            }
        }
    }

    /**
     * The work is queued on the worker thread, and the listener is called there. qos is the QoS
     * value passed to the client.
     */
    public void subscribe(final String subscribeId, final int qos, final IMqttSubscriberListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Adding the topic before the connection check means a topic asked for while
                    // offline is still subscribed by the next successful connect.
                    mSubscribers.add(subscribeId);
                    long t1 = System.currentTimeMillis();
                    if (mMqttClient.isConnected()) {
                        mMqttClient.subscribe(subscribeId, qos);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        mSubscribers.add(subscribeId);
                        Log.d(TAG, "subscribe " + subscribeId + " success coast " + (System.currentTimeMillis() - t1));
                    } else {
                        Log.e(TAG, "Unable to subscribe: client is disconnected.");
                        if(listener != null) {
                            listener.onFail(IMqttSubscriberListener.WHY_CODE_NOT_CONNECTED);
                        }

                        // Not connected: the listener is told at once and a reconnect is posted
                        // with no delay.
                        mHandler.sendEmptyMessage(CODE_RECONNECT);
                        Log.w(TAG, "subscribe " + subscribeId + " fail coast " + (System.currentTimeMillis() - t1));
                    }
                } catch (MqttException e) {
                    Log.e(TAG, "Unable to subscribe: " + e.toString());
                    if(listener != null) {
                        listener.onFail(IMqttSubscriberListener.WHY_CODE_EXCEPTION);
                    }
                    e.printStackTrace();
                }
            }
        };
        mThread.addMission(runnable);
    }

    /**
     * Runs on the caller's thread, not the worker, and unsubscribes synchronously. The topic
     * leaves mSubscribers first, so even when unsubscribe throws it is not subscribed again after
     * the next connect.
     */
    public void disSubscriber(String subscriberId) {
        if (mSubscribers.contains(subscriberId)) {
            mSubscribers.remove(subscriberId);
        }
        try {
            mMqttClient.unsubscribe(subscriberId);
            mSubscribers.remove(subscriberId);
        } catch (MqttException e) {
            // Removing pending messages first leaves a single reconnect queued, 4000 ms from now.
            mHandler.removeMessages(CODE_RECONNECT);
            mHandler.sendEmptyMessageDelayed(CODE_RECONNECT,RECONNECT_TIME);
            e.printStackTrace();
        }
    }

    /**
     * Clearing mNeedReconnect before disconnecting keeps connectionLost from posting a reconnect,
     * and pending CODE_RECONNECT messages are dropped; mMqttClient itself stays set.
     */
    public void disconnect() {
        try {
            mNeedReconnect = false;
            if (mHandler != null) {
                mHandler.removeMessages(CODE_RECONNECT);
            }
            if (mMqttClient != null) {
                mMqttClient.disconnect();
            }
        } catch (MqttException e) {
            Log.e(TAG, "Unable to disconnect: "+e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {
        Log.e(TAG, new StringBuilder().append("MQTT connectionLost. ")
                .append("Connect time = ").append(System.currentTimeMillis() - mMqttStartTime).append(" ms").toString());
        if(mNeedReconnect){
            Log.e(TAG, "Try to reconnect after "+ RECONNECT_TIME + " ms");
            mHandler.sendEmptyMessageDelayed(CODE_RECONNECT,RECONNECT_TIME);
        }

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    /**
     * Publishes at QoS 0 on the caller's thread and returns true only when the client accepted the
     * message. Inside the ban window it returns false without sending: with mBanStartTime 1000,
     * mBanTime 60000 and now 50000, 49000 is not above 60000.
     */
    public boolean publishMessage(String message, String tranceRoom){
        if((System.currentTimeMillis() - WoHaiApplication.mBanStartTime) > WoHaiApplication.mBanTime){
            MqttMessage messageToPublish = new MqttMessage(message.getBytes());
            messageToPublish.setQos(0);
            try {
                mMqttClient.publish (tranceRoom,messageToPublish);
                return true;
            } catch (MqttException e) {
                Log.e(TAG, "publish fail " + e.getMessage());
                // On failure the user sees an offline toast, and any pending reconnect is replaced
                // by one 4000 ms away.
                Toast.makeText(this, getString(R.string.chat_service_offline_toast),Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(CODE_RECONNECT);
                mHandler.sendEmptyMessageDelayed(CODE_RECONNECT,RECONNECT_TIME);
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
        Log.e(TAG, "MQTT messageArrived " + mqttMessage.toString() + " s = " +s);
        JSONObject json = new JSONObject(mqttMessage.toString());
        // Local "HH:mm" receive time, stamped only on the chat and present models.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        long date = System.currentTimeMillis();
        Date d = new Date(date);
        String time = sdf.format(d);
        int type = json.getInt(KEY_TYPE);
        switch (type) {
            case MqttMsgFactory.TYPE_CHAT:
                MqttMsgFactory.MQTTMsg data = mGson.fromJson(mqttMessage.toString(), MqttMsgFactory.MQTTMsg.class);
                data.setTime(time);
                Intent chatIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                chatIntent.putExtra(KEY_TYPE, MqttMsgFactory.TYPE_CHAT);
                // Any topic whose name contains "private" counts as private chat.
                if(s.contains("private")){
                    chatIntent.putExtra(KEY_TOPIC, VALUE_PRIVATE);
                }else{
                    chatIntent.putExtra(KEY_TOPIC, VALUE_PUBLIC);
                }
                chatIntent.putExtra(KEY_CHAT_DATA, data);
                sendBroadcast(chatIntent);
                break;
            case MqttMsgFactory.TYPE_PRESENT:
                MqttMsgFactory.GiftData present_data = mGson.fromJson(mqttMessage.toString(), MqttMsgFactory.GiftData.class);
                present_data.time = time;
                Intent presentIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                presentIntent.putExtra(KEY_TYPE, MqttMsgFactory.TYPE_PRESENT);
                presentIntent.putExtra(KEY_PRESENT_DATA, present_data);
                sendBroadcast(presentIntent);
                break;
            case MqttMsgFactory.TYPE_BAN_CHAT:
                ChatBanMsg banMsg = mGson.fromJson(mqttMessage.toString(), ChatBanMsg.class);
                Intent banIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                banIntent.putExtra(KEY_BAN_CHAT,banMsg);
                banIntent.putExtra(KEY_TYPE, MqttMsgFactory.TYPE_BAN_CHAT);
                sendBroadcast(banIntent);
                break;
            case MqttMsgFactory.TYPE_USER_ENTER:
                MqttMsgFactory.UserEnterMessage enter_data = mGson.fromJson(mqttMessage.toString(), MqttMsgFactory.UserEnterMessage.class);
                Intent enterIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                enterIntent.putExtra(KEY_TYPE, MqttMsgFactory.TYPE_USER_ENTER);
                enterIntent.putExtra(KEY_CHAT_DATA,enter_data);
                sendBroadcast(enterIntent);
                break;


            // Block messages carry a uid in "data"; only when it equals the logged-in user's uid
            // is the block action broadcast, with no extras.
            case MqttMsgFactory.TYPE_BLOCK:
                JSONObject object = new JSONObject(mqttMessage.toString());
                long uid = object.getLong(KEY_DATA);
                if(WoHaiApplication.getAccountInfo() != null && WoHaiApplication.getAccountInfo().getUid() == uid) {
                    Intent black_intent = new Intent("com.jaldezo.wohai.action_block");
                    sendBroadcast(black_intent);
                }
                break;

            case MqttMsgFactory.TYPE_BOX_COUNT:
                GiftBoxCount giftBoxCount = mGson.fromJson(mqttMessage.toString(),GiftBoxCount.class);
                Intent giftBoxIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                giftBoxIntent.putExtra(KEY_TYPE, type);
                giftBoxIntent.putExtra(KEY_DATA,giftBoxCount);
                sendBroadcast(giftBoxIntent);
                break;

            case MqttMsgFactory.TYPE_GET_GIFT:
                MqttMsgFactory.GetBoxMessage getBoxMessage = mGson.fromJson(mqttMessage.toString(),MqttMsgFactory.GetBoxMessage.class);
                Intent getBoxIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                getBoxIntent.putExtra(KEY_TYPE, MqttMsgFactory.TYPE_GET_GIFT);
                getBoxIntent.putExtra(KEY_DATA,getBoxMessage);
                sendBroadcast(getBoxIntent);
                break;

            case MqttMsgFactory.TYPE_GIFT_PROGRESS:
                MqttMsgFactory.BoxProgressMessage message = mGson.fromJson(mqttMessage.toString(),MqttMsgFactory.BoxProgressMessage.class);
                Intent giftBoxProgressIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                giftBoxProgressIntent.putExtra(KEY_TYPE, MqttMsgFactory.TYPE_GIFT_PROGRESS);
                // The progress broadcast carries only the cumulationRate value, and the gift box
                // broadcast below only the message's data part.
                giftBoxProgressIntent.putExtra(KEY_DATA,message.data.cumulationRate);
                sendBroadcast(giftBoxProgressIntent);
                break;

            case MqttMsgFactory.TYPE_GIFT_BOX:
                MqttMsgFactory.GiftBoxMessage giftBoxMessage = mGson.fromJson(mqttMessage.toString(),
                        MqttMsgFactory.GiftBoxMessage.class);
                Intent giftGetBoxIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                giftGetBoxIntent.putExtra(KEY_TYPE, MqttMsgFactory.TYPE_GIFT_BOX);
                giftGetBoxIntent.putExtra(KEY_DATA,giftBoxMessage.data);
                sendBroadcast(giftGetBoxIntent);
                break;

            case MqttMsgFactory.TYPE_CHEATING_START:
                Cheat cheat = mGson.fromJson(mqttMessage.toString(), Cheat.class);
                Intent youngIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                youngIntent.putExtra(KEY_DATA, cheat);
                youngIntent.putExtra(KEY_TYPE, type);
                sendBroadcast(youngIntent);
                break;


            // Without a logged-in account nothing is parsed or sent. The inner break stops at the
            // first matching user, so at most one intent goes out, carrying that user's entry.
            case MqttMsgFactory.TYPE_CHEATING_BONUS: {
                if(WoHaiApplication.getAccountInfo() != null) {
                    CheatBonus bonus = mGson.fromJson(mqttMessage.toString(), CheatBonus.class);
                    ArrayList<BonusUser> list = bonus.getData().getUsers();
                    // only notify when the current user is among the bonus users
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            BonusUser user = list.get(i);
                            if (user.getUid() == WoHaiApplication.getAccountInfo().getUid()) {
                                Intent bonusIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                                bonusIntent.putExtra(KEY_DATA, user);
                                bonusIntent.putExtra(KEY_TYPE, type);
                                sendBroadcast(bonusIntent);
                                break;
                            }
                        }
                    }
                }
            }
            break;
            case MqttMsgFactory.TYPE_TREASURE_WIN:
                // Treasure wins count only when they arrive on the system notification topic, and
                // they use their own broadcast action.
                if (SYSTEM_NOTIFICATION.equals(s)) {
                    TreasureWin win = mGson.fromJson(mqttMessage.toString(), TreasureWin.class);
                    Intent winIntent = new Intent("com.jaldezo.wohai.action_broadcast.treasure.win");
                    winIntent.putExtra(KEY_DATA, win);
                    sendBroadcast(winIntent);
                }
                break;
            case MqttMsgFactory.TYPE_REWARD_ANCHOR:
                RewardAnchor rewardAnchor = mGson.fromJson(mqttMessage.toString(), RewardAnchor.class);
                Intent rewardAnchorIntent = new Intent("com.jaldezo.wohai.activity.MqttMessageReceiver");
                rewardAnchorIntent.putExtra(KEY_TYPE, type);
                rewardAnchorIntent.putExtra(KEY_DATA, rewardAnchor);
                sendBroadcast(rewardAnchorIntent);
                break;
            default:
        }
    }

    /**
     * Each connectivity change with a network present posts an immediate reconnect, but only for a
     * client that exists and is disconnected.
     */
    private class NetWorkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long netType = PublicUtils.checkNetState(getApplicationContext());
            if(netType != -1 ){
                if(mMqttClient != null) {
                    if(!mMqttClient.isConnected()){
                        mHandler.sendEmptyMessage(CODE_RECONNECT);
                    }
                }
            }
        }
    }

    /**
     * Reacts to INTENT_ACTION_DISCONNECT; before the first bind creates the client there is
     * nothing to disconnect.
     */
    private class loginOutReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mMqttClient != null)
                disconnect();
        }
    }

    /**
     * disconnect runs first, clearing mNeedReconnect so a lost-connection callback during teardown
     * does not post a reconnect.
     */
    @Override
    public void onDestroy() {
        disconnect();
        unregisterReceiver(mNetWorkChangeReceiver);
        unregisterReceiver(mLoginOutReceiver);

        super.onDestroy();
    }


    /**
     * Single worker thread that runs queued missions in FIFO order. When the queue is empty, it
     * waits on block until addMission notifies it.
     */
    private class ThisThread extends Thread {
        /**
         * Lock and wait condition guarding mQueue.
         */
        Object block = new Object();
        private LinkedList<Runnable> mQueue = new LinkedList<>();

        public boolean mKeepRun = true;

        /**
         * The queue is only touched while holding block, so the worker cannot miss a mission added
         * between its emptiness check and its wait.
         */
        public void addMission(Runnable runnable) {
            synchronized (block) {
                mQueue.add(runnable);
                block.notifyAll();
            }
        }

        @Override
        public void run() {
            // Exceptions thrown by a mission, and interrupts during wait, are caught so the worker
            // keeps serving later missions.
            while (mKeepRun) {
                try {
                    Runnable first;
                    // wait util there is other mission
                    synchronized (block) {
                        while (mQueue.isEmpty()) {
                            block.wait();
                        }
                        // Removing inside the lock but running outside it lets addMission enqueue
                        // while a long mission, such as a blocking connect, is in progress.
                        first = mQueue.removeFirst();
                    }
                    first.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
