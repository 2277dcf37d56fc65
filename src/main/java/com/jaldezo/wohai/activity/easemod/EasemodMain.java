/*
 * Runs a one-to-one video call on the Easemob SDK. Buttons log in as one of two fixed accounts,
 * dial one of them and end the call, and a broadcast receiver answers incoming calls at once.
 * Remote video is drawn into one SurfaceView handed to EMVideoCallHelper, and the local
 * front-camera preview goes to a second surface layered on top, with CameraHelper starting capture
 * once that surface has a size. A call-state listener shows each state in a TextView and, on
 * ACCEPTED, starts CameraHelper and switches audio to the speaker. onStop and onRestart unregister
 * and re-register the receiver, and onDestroy removes the listener, ends the call and restores
 * audio.
 */
package com.jaldezo.wohai.activity.easemod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMVideoCallHelper;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;

public class EasemodMain extends BaseActivity {
    /**
     * EMVideoCallHelper singleton, set up in onCreate and resized again by OppositeCallback
     * whenever the remote surface changes.
     */
    private EMVideoCallHelper callHelper;
    private SurfaceView mSurface;
    private CameraHelper cameraHelper;
    private TextView mState_TV;
    /**
     * Written by the call-state listener and read later inside the posted Runnable, so the
     * TextView shows whatever value the field holds when that Runnable runs; states that fall to
     * default leave it unchanged.
     */
    private String mState;
    private SurfaceView mMySurface;
    /**
     * Null while the activity is stopped, which is how onStop avoids a second unregister.
     */
    private CallReceiver mCallReceiver;
    private EMCallStateChangeListener mCallStateListener;
    /**
     * The two fixed accounts used by both the login buttons and the call buttons.
     */
    private String mUserName1 = "testuser1";
    private String mUserName2 = "testuser2";
    protected AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easemod_main);
        mState_TV = (TextView) findViewById(R.id.easemod_main_state);
        //对方视频
        mSurface = (SurfaceView) findViewById(R.id.easemod_main_other_sv);
        mSurface.getHolder().addCallback(new OppositeCallback());
        //自己视频
        mMySurface = (SurfaceView) findViewById(R.id.easemod_main_my_sv);
        // Both flags keep the local preview drawn above the full-size remote surface.
        mMySurface.setZOrderMediaOverlay(true);
        mMySurface.setZOrderOnTop(true);
        mMySurface.getHolder().addCallback(new LocalCallback());
        // The action string comes from the SDK, so this receiver only gets its incoming-call
        // broadcasts.
        IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
        mCallReceiver = new CallReceiver();
        registerReceiver(mCallReceiver,callFilter);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 通话监听
        EMChatManager.getInstance().addVoiceCallStateChangeListener(mCallStateListener = new EMCallStateChangeListener(){
            public void onCallStateChanged(CallState callState,CallError error){
                switch(callState) {
                    case CONNECTING:
                        // 正在连接对方
                        mState = "state : CONNECTING";
                        break;
                    case CONNECTED:
                        // 双方已经建立连接,但对方尚未接电话
                        mState = "state : CONNECTED";
                        break;
                    case ACCEPTED:
                        // 电话接通成功,开始说话
                        mState = "state : ACCEPTED";
                        // Camera frames start flowing to the call only once the other side has
                        // accepted.
                        cameraHelper.setStartFlag(true);
                        openSpeakerOn();
                        break;
                    case DISCONNNECTED:
                        // 电话断了
                        mState = "state : DISCONNECTED";
                        break;
                    default:
                        break;
                }

                // Views may only be changed on the UI thread, so the text update is posted there
                // rather than made inside the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mState_TV.setText(mState);
                    }
                });
            }
        });

        callHelper = EMVideoCallHelper.getInstance();
        callHelper.setSurfaceView(mSurface);
        //设置视频通话画面方向
        callHelper.setVideoOrientation(EMVideoCallHelper.EMVideoOrientation.EMPortrait);
        // Portrait at 720x1280; these first sizes are replaced by the real width, height and
        // format each time the remote surface fires surfaceChanged.
        callHelper.setResolution(720,1280);
        callHelper.onWindowResize(720,1280,mSurface.getLayerType());
        callHelper.setVideoBitrate(1024);
        // Built last, after callHelper is configured, and bound to the local surface's holder.
        cameraHelper = new CameraHelper(callHelper,mMySurface.getHolder() );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops it from updating this activity's views after it is gone.
        EMChatManager.getInstance().removeCallStateChangeListener(mCallStateListener);
        EMChatManager.getInstance().endCall();
        //设置声音模式
        audioManager.setMode(AudioManager.MODE_NORMAL);
        //取消麦克风静音
        audioManager.setMicrophoneMute(false);
        callHelper.setSurfaceView(null);
        cameraHelper.stopCapture();
        mSurface = null;
        cameraHelper = null;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop注销了接收器,回到界面时重新注册
        mCallReceiver = new CallReceiver();
        // Same action filter as in onCreate, since onStop dropped the earlier receiver.
        registerReceiver(mCallReceiver, new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 接收器在onCreate中注册,onRestart时重新注册;置空避免重复注销
        if (mCallReceiver != null) {
            unregisterReceiver(mCallReceiver);
            mCallReceiver = null;
        }
    }

    class OppositeCallback implements SurfaceHolder.Callback{
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Passes the remote surface's actual size and pixel format to the call helper.
            callHelper.onWindowResize(width, height, format);
            if (!cameraHelper.isStarted()) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    class LocalCallback implements SurfaceHolder.Callback{
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // we can start cameraHelper now
            cameraHelper.startCapture(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    public void login(String user, String pwd){
        // On success the group and conversation lists are loaded on the UI thread; on error only a
        // log line is written.
        EMChatManager.getInstance().login(user,pwd,new EMCallBack(){//回调
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable(){
                    public void run() {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        Log.d("main","登陆聊天服务器成功！");
                    }
                });
            }
            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String message) {
                Log.d("main","登陆聊天服务器失败！");
            }
        });
    }

    public void onLogin1Click(View view) {
        login(mUserName1, "YOUR_PASSWORD");
    }

    public void onLogin2Click(View view) {
        login(mUserName2, "YOUR_PASSWORD");
    }


    public void onCall1Click(View view) {
        try {
            // A service-not-ready failure is only printed, so a failed dial leaves the state text
            // unchanged.
            EMChatManager.getInstance().makeVideoCall(mUserName1);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void onCall2Click(View view) {
        try {
            EMChatManager.getInstance().makeVideoCall(mUserName2);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开扬声器
     */
    protected void openSpeakerOn() {
        try {
            // The speaker is switched on only if it is off; the mode is set to
            // MODE_IN_COMMUNICATION either way.
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭扬声器
     *
     */
    protected void closeSpeakerOn() {
        try {
            // Unlike openSpeakerOn this tolerates a null manager, and it still leaves the mode in
            // MODE_IN_COMMUNICATION.
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);
                audioManager
                        .setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收到来电广播时直接接听
    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The caller's name from the "from" extra is shown in a toast, then answerCall accepts
            // the active call; both failures are only printed.
            String from = intent.getStringExtra("from");
            Toast.makeText(EasemodMain.this, "from " + from, Toast.LENGTH_SHORT).show();
            try {
                EMChatManager.getInstance().answerCall();
            } catch (EMNoActiveCallException e) {
                e.printStackTrace();
            } catch (EMNetworkUnconnectedException e) {
                e.printStackTrace();
            }
        }
    }


    public void onEndCallClick(View view) {
        // Ends the current call; the listener then reports the new state.
        EMChatManager.getInstance().endCall();
    }
}
