/*
 * Shows three switches backed by the "wohai_setting" preferences, plus actions to clear chat
 * history, clear the picture cache, open the about page and log out. init loads each stored flag
 * into a field and its switch, then registers this activity as the listener. onCheckedChanged
 * updates only the matching field, and onStop writes all three fields back in one commit. Changes
 * therefore reach the preferences when the screen stops, not each time a switch is flipped.
 */
package com.jaldezo.wohai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.FileUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{

    /**
     * Public so other classes can open the same preferences file and read the flags by these key
     * names.
     */
    public static final String PREFERENCES_SETTING = "wohai_setting";

    public static final String KEY_CHAT_REMIND = "chat_remind";
    public static final String KEY_VIDEO_APPLY = "video_apply_remind";
    public static final String KEY_RECEIVER_MODE = "receiver_mode";
    public static final String KEY_LAST_ONLINE_TIME = "last_online_time";

    private SharedPreferences mSharedPreferences;

    private boolean chatRemind;
    private boolean videoRemind;
    private boolean receiverMode;

    @ViewInject(R.id.setting_main_chat_remind)
    private Switch mChatSwitch;
    @ViewInject(R.id.setting_main_video_remind)
    private Switch mVideoSwitch;
    @ViewInject(R.id.setting_main_receiver_mode)
    private Switch mReceiverSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        init();
    }

    public void init()
    {
        TitleBarUtil titleBarUtil = new TitleBarUtil(this);
        titleBarUtil.setTitleText(R.string.setting);
        titleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
        titleBarUtil.mLeft_BTN.setVisibility(View.VISIBLE);

        mSharedPreferences = getSharedPreferences(PREFERENCES_SETTING, MODE_PRIVATE);

        chatRemind = mSharedPreferences.getBoolean(KEY_CHAT_REMIND, false);
        // Defaults differ: when nothing is stored, the video apply reminder starts on and the
        // other two flags start off.
        videoRemind = mSharedPreferences.getBoolean(KEY_VIDEO_APPLY, true);
        receiverMode = mSharedPreferences.getBoolean(KEY_RECEIVER_MODE, false);

        mChatSwitch.setChecked(chatRemind);
        mVideoSwitch.setChecked(videoRemind);
        mReceiverSwitch.setChecked(receiverMode);

        // Listeners are attached only after setChecked, so loading the stored values does not call
        // onCheckedChanged.
        mChatSwitch.setOnCheckedChangeListener(this);
        mVideoSwitch.setOnCheckedChangeListener(this);
        mReceiverSwitch.setOnCheckedChangeListener(this);
    }

    @OnClick(R.id.setting_main_clean_chat)
    public void onCleanChatClick(View v)
    {
        // History is cleared only when an account is signed in; otherwise the click does nothing
        // and shows no message.
        if (WoHaiApplication.getAccountInfo() != null)
        {
            EMChatManager.getInstance().deleteAllConversation();
            Toast.makeText(this, "清空当前用户聊天记录成功！", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.setting_main_clean_cache)
    public void onCleanCacheClick(View v)
    {
        // The dialog is shown and dismissed within this one method, around the cache clean.
        DialogUtil.showProgressDiaLog(this);
        FileUtils.cleanPictureCache(this);
        DialogUtil.dismissProgressDialog();
    }

    @OnClick(R.id.setting_main_about)
    public void onAboutClick(View v)
    {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // onStop also runs when the about page covers this screen, so the flags are saved then
        // too; commit writes them synchronously.
        mSharedPreferences.edit().putBoolean(KEY_CHAT_REMIND, chatRemind).putBoolean(KEY_VIDEO_APPLY, videoRemind).putBoolean(KEY_RECEIVER_MODE, receiverMode).commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only the three switch ids are handled; any other button leaves all fields unchanged.
        switch (buttonView.getId())
        {
            case R.id.setting_main_chat_remind:
                chatRemind = isChecked;
                break;
            case R.id.setting_main_video_remind:
                videoRemind = isChecked;
                break;
            case R.id.setting_main_receiver_mode:
                receiverMode = isChecked;
                break;
        }
    }

    @OnClick(R.id.setting_main_logout)
    public void onLogout(View v)
    {
        // Logging out is handed entirely to AccountNet with this activity as its context.
        AccountNet.loginOut(this);
    }
}
