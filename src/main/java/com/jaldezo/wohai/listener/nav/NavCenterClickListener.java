/*
 * Toggles the "hung_up" value in the "account" preferences on each click, saves the new value
 * locally first, then posts it to the server and reconciles. onClick flips the value, writes it,
 * refreshes the optional UIRefresh and hands the new value to tellServiceVideoStatus. The
 * callbacks of that method either keep the value and log the chat client in or out, or write the
 * previous value back and show a toast. The shared preferences and the mCurrentIsAllowed and
 * mCanClick fields tie these steps together. mCanClick blocks new clicks until one of the server
 * callbacks runs.
 */
package com.jaldezo.wohai.listener.nav;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class NavCenterClickListener implements View.OnClickListener {

    /**
     * Click gate: onClick sets it to false at its start, and only the two server callbacks set it
     * back to true, so clicks are ignored until one of them fires.
     */
    private boolean mCanClick = true;
    private UIRefresh mUiRefresh;
    private Activity mActivity;
    /**
     * Target state of the current toggle, the inverse of the stored value read at click time.
     */
    private boolean mCurrentIsAllowed;

    public NavCenterClickListener(UIRefresh uiRefresh, Activity activity) {
        this.mUiRefresh = uiRefresh;
        this.mActivity = activity;
    }

    /**
     * Returns the value chosen by the latest click, or false before any click.
     */
    public boolean ismCurrentIsAllowed() {
        return mCurrentIsAllowed;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // A second tap while a request is pending returns here without touching preferences or the
        // network.
        if (!mCanClick) {
            return;
        }
        mCanClick = false;

        SharedPreferences spf = mActivity.getSharedPreferences("account", Context.MODE_PRIVATE);
        // An absent key reads as true, so a first click stores false. For example, stored true
        // gives mCurrentIsAllowed false and selects the refuse URL.
        boolean isAllowed = spf.getBoolean("hung_up", true);
        mCurrentIsAllowed = !isAllowed;

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // 存储到本地
                SharedPreferences spf = mActivity.getSharedPreferences("account", Context.MODE_PRIVATE);
                // Optimistic write: the new value is saved before the server answers, and a server
                // callback overwrites it later.
                spf.edit().putBoolean("hung_up", mCurrentIsAllowed).commit();

                // 刷新当前界面
                if (mUiRefresh != null && mUiRefresh.canRefresh()) {
                    // getCauseId must return at least one element because index 0 is read; an
                    // empty array throws ArrayIndexOutOfBoundsException.
                    mUiRefresh.freshUi(mUiRefresh.getCauseId()[0]);
                }

                // 同步到服务器
                String url = mCurrentIsAllowed ?
                        String.format(Constants.ANCHOR_VIDEO_ALLOWED, WoHaiApplication.getAccountInfo().getUid() + "") :
                        String.format(Constants.ANCHOR_VIDEO_REFUSE, WoHaiApplication.getAccountInfo().getUid() + "");
                // The URL template is picked by the new value and filled with the account uid as a
                // string. The same value is passed along so the callbacks know which direction to
                // confirm or roll back.
                tellServiceVideoStatus(url, mCurrentIsAllowed);
            }
        };
        // run() executes on the calling thread, so the preference write, the UI refresh and the
        // request start all happen before onClick returns.
        task.run();
    }


    /**
     * Posts to the given URL with no parameters. On success with allowed false, it logs the chat
     * client out, and those logout callbacks only log.
     */
    private void tellServiceVideoStatus(String url, final boolean allowed) {
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST,
                url, null, new BaseHttpCallBack() {
                    @Override
                    public void onServiceSuccess(String json) {
                        // 如果本地和服务端不一致需要回滚,[本地在此时是操作后的状态]
                        SharedPreferences spf = mActivity.getSharedPreferences("account", Context.MODE_PRIVATE);
                        // Writes the value the server accepted back into local storage.
                        spf.edit().putBoolean("hung_up", allowed).commit();

                        // 如果本次为挂单成功,本地为挂单中但是为网络通畅,则需要登陆一下im
                        if (allowed) {
                            String username = WoHaiApplication.getAccountInfo().getUid() + "";
                            // Logs in with the uid as the username and a password that AccountNet
                            // derives from it; only onError acts on the result.
                            EMChatManager.getInstance().login(username, AccountNet.getEasemobPassword(username), new EMCallBack() {//回调
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(int code, String message) {
                                    // 如果本地和服务端不一致需要回滚,[本地在此时是操作后的状态]
                                    SharedPreferences spf = mActivity.getSharedPreferences("account", Context.MODE_PRIVATE);
                                    // A login failure writes the opposite value back, refreshes
                                    // with cause 0 and shows a toast with the message and the
                                    // code.
                                    spf.edit().putBoolean("hung_up", !allowed).commit();

                                    String errorDedail = message + " 错误码：" + code;
                                    String cause = "挂单失败-" + errorDedail;
                                    if (mUiRefresh != null && mUiRefresh.canRefresh()) {
                                        mUiRefresh.freshUi(0);
                                    }


                                    Toast.makeText(mActivity, cause, Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onProgress(int progress, String status) {


                                }


                            });
                            // The timestamp is written right after login is started, not in
                            // onSuccess, so it is recorded whatever the login result.
                            mActivity.getSharedPreferences("account", Context.MODE_PRIVATE)
                                    .edit()
                                    .putLong("last_online_time", System.currentTimeMillis())
                                    .commit();
                        } else {
                            // 如果在本次操作时为取消挂单,则代表没有些消息的任务了,故让其下线
                            EMChatManager.getInstance().logout(new EMCallBack() {

                                @Override
                                public void onSuccess() {
                                    Log.d("debug", "easemob logout success.");
                                }

                                @Override
                                public void onError(int i, String s) {
                                    Log.d("debug", "easemob logout error:" + s);
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }
                            });
                        }

                        // Re-enables clicks without waiting for the login or logout callback.
                        mCanClick = true;
                    }


                    @Override
                    public void onServiceFailure(int errorCode, String cause) {
                        // 如果本地和服务端不一致需要回滚
                        SharedPreferences spf = mActivity.getSharedPreferences("account", Context.MODE_PRIVATE);
                        // A server failure restores the value from before the click; for example,
                        // allowed false writes true back.
                        spf.edit().putBoolean("hung_up", !allowed).commit();

                        String errorDedail = cause + " 错误码：" + errorCode;
                        // Picks the toast prefix from allowed, then appends the server cause and
                        // the error code.
                        if (allowed) {
                            cause = "取消失败-" + errorDedail;
                        } else {
                            cause = "挂单失败-" + errorDedail;
                        }

                        if (mUiRefresh != null && mUiRefresh.canRefresh()) {
                            mUiRefresh.freshUi(0);
                        }

                        Toast.makeText(mActivity, cause, Toast.LENGTH_SHORT).show();
                        mCanClick = true;
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }
                });
    }

}
