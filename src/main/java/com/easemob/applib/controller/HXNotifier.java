package com.easemob.applib.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

/**
 * Tells the user about new chat messages: a status bar notification, a short vibration and the
 * notification tone. Quiet while a video call is on.
 */
public class HXNotifier {
    private static final String CHANNEL_ID = "chat";
    private final Context appContext;

    public HXNotifier(Context appContext) {
        this.appContext = appContext;
    }

    /** a new message from someone other than the current chat peer */
    public void onNewMsg(EMMessage message) {
        String nick;
        try {
            // ChatActivityMessage sets "nickName" on outgoing messages. A message without it shows
            // the sender's chat user name.
            nick = message.getStringAttribute("nickName");
        } catch (EaseMobException e) {
            nick = message.getFrom();
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 every notification needs a channel. Creating one that already exists
            // is a no-op, so calling this on each message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(nick)
                .setContentText("发来一条新消息")
                .setAutoCancel(true);
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. With no
            // launch intent, tapping the notification only dismisses it.
            builder.setContentIntent(PendingIntent.getActivity(appContext, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The id comes from the sender, so each sender has one notification and a newer message
        // replaces it. String.valueOf turns a null sender into "null" rather than throwing.
        manager.notify(String.valueOf(message.getFrom()).hashCode(), builder.build());
        viberateAndPlayTone(message);
    }

    public void viberateAndPlayTone(EMMessage message) {
        // No vibration or tone while a video call screen is open.
        if (HXSDKHelper.getInstance().isVideoCalling) {
            return;
        }
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms vibration.
        vibrator.vibrate(200);
        Ringtone ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
