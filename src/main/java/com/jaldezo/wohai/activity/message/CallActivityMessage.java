package com.jaldezo.wohai.activity.message;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;

/**
 * 通话页面基类：铃声、扬声器、通话状态监听，通话结束后在会话里留一条通话记录
 */
public class CallActivityMessage extends BaseActivity {

    /**
     * Names are used as they stand. saveCallRecord maps each one to its record text; CANCED and
     * any unlisted state get Has_been_cancelled.
     */
    public enum CallingState {
        CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY
    }

    protected String msgid;
    protected boolean isInComingCall;
    protected String username;
    protected SoundPool soundPool;
    protected int outgoing;
    protected Ringtone ringtone;
    protected AudioManager audioManager;
    protected EMCallStateChangeListener callStateListener;
    /**
     * Starts as CANCED, so a call that ends before any state change is recorded as cancelled.
     */
    protected CallingState callingState = CallingState.CANCED;
    protected String callDruationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onDestroy() {
        // Audio is put back to normal mode with the microphone unmuted, so the device is not left
        // in call mode after the screen closes.
        EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
        if (soundPool != null) {
            soundPool.release();
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        super.onDestroy();
    }

    /**
     * 播放拨号音
     * @return 播放的流id
     */
    protected int playMakeCallSounds() {
        // Ring mode through the earpiece while dialling.
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(false);
        // Volume 0.3 on both sides, priority 1, loop -1 (repeat until stopped), rate 1. A subclass
        // must have created soundPool and loaded outgoing first.
        return soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1);
    }

    protected void openSpeakerOn() {
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        // The mode is set to IN_COMMUNICATION every time, whether or not the speaker changed.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    protected void closeSpeakerOn() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * 在与对方的会话里保存通话记录
     * @param callType 1 视频通话
     */
    protected void saveCallRecord(int callType) {
        EMMessage message;
        // An incoming call is recorded as received from username, an outgoing one as sent to
        // username. Both land in the conversation with username.
        if (isInComingCall) {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(username);
        } else {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setReceipt(username);
        }
        String text;
        switch (callingState) {
        case NORMAL:
            // callDruationText must be set before a NORMAL call is recorded.
            text = getString(R.string.call_duration, callDruationText);
            break;
        case REFUESD:
            text = getString(R.string.Refused);
            break;
        case BEREFUESD:
            text = getString(R.string.The_other_party_refused_to_accept);
            break;
        case OFFLINE:
            text = getString(R.string.The_other_party_is_not_online);
            break;
        case BUSY:
            text = getString(R.string.The_other_is_on_the_phone_please);
            break;
        case NORESPONSE:
            text = getString(R.string.The_other_party_did_not_answer);
            break;
        case UNANSWERED:
            text = getString(R.string.did_not_answer);
            break;
        default:
            text = getString(R.string.Has_been_cancelled);
            break;
        }
        message.addBody(new TextMessageBody(text));
        // The record is only added to the local conversation; it is not sent to the other side.
        EMChatManager.getInstance().getConversation(username).addMessage(message);
    }
}
