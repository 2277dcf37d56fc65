/*
 * QQ login handler that carries a successful QQ authorization through to a signed-in app account.
 * onComplete pulls the access token and openid. updateUserInfo shows a progress dialog and fetches
 * the QQ profile, and its listener builds a form of id, token, nickname, avatar, fixed type values
 * and the manifest channel. loginByThird posts that form to the third-party login endpoint; on
 * success it stores the account, binds the application's service, authorizes with the stored
 * credentials, registers the uid through AccountNet.registerEasemod, and finally fetches and
 * caches the full user info. The progress dialog shown at the start is shared by the whole chain
 * and is closed by each request's failure handler and by the final success handler.
 */
package com.jaldezo.wohai.listener;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentListener implements IUiListener {
    private UserInfo mInfo;
    private Activity mActivity;
    private Tencent mTencent;
    /**
     * When true, the activity is finished after the final user-info fetch; RESULT_OK is set either
     * way.
     */
    private boolean needFinish;

    public TencentListener(Activity activity ,Tencent tencent,boolean needFinish){
        mActivity = activity;
        mTencent = tencent;
        this.needFinish = needFinish;
    }

    @Override
    public void onComplete(Object o) {
        // The response is cast to JSONObject; a missing access_token or openid throws
        // JSONException, which is only printed, so no dialog appears and no login starts.
        JSONObject mJSONObject = (JSONObject)o;
        try {
            String token = mJSONObject.getString("access_token");
            String openId = mJSONObject.getString("openid");
            Log.e("login complete", openId);
            updateUserInfo(openId,token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failed authorization is ignored, and no progress dialog exists yet at this stage.
     */
    @Override
    public void onError(UiError uiError) {

    }

    /**
     * Cancelled authorization is likewise ignored before any dialog is shown.
     */
    @Override
    public void onCancel() {

    }

    /**
     * The dialog is shown before the session check, and the profile request is made only when
     * mTencent is present with a valid session.
     */
    private void updateUserInfo(final String openId,final String token) {
        DialogUtil.showProgressDiaLog(mActivity);
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    DialogUtil.dismissProgressDialog();
                }

                @Override
                public void onComplete(final Object response) {
                    try {
                        JSONObject mJSONObject = (JSONObject) response;
                        // Fallback nickname for profiles without a nickname field.
                        String nick = "QQ用户";
                        if(mJSONObject.has("nickname")){
                            nick =  mJSONObject.getString("nickname");
                        }
                        // The avatar stays empty when the profile has no figureurl key.
                        String avatar = "";
                        if(mJSONObject.has("figureurl")){
                            avatar =  mJSONObject.getString("figureurl_qq_2");
                        }
                        RequestParams requestParams = new RequestParams();
                        requestParams.addBodyParameter("thirdId",openId);
                        requestParams.addBodyParameter("token",token);
                        requestParams.addBodyParameter("nickName",nick);
                        requestParams.addBodyParameter("avatarUrl",avatar);
                        // Fixed literal values, identical to those the Weibo flow sends.
                        requestParams.addBodyParameter("userType", "1");
                        requestParams.addBodyParameter("terminal", "3");
                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = mActivity
                                    .getPackageManager()
                                    .getApplicationInfo(mActivity.getPackageName(),
                                            PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The channel comes from the manifest meta-data key channel and defaults
                        // to 0 when absent; a value of 5 is sent as the string "5".
                        int channel = appInfo.metaData.getInt("channel",0);
                        Log.d("channel", "channel = " + channel);
                        requestParams.addBodyParameter("channel", ""+ channel);

                        loginByThird(requestParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    Toast.makeText(mActivity, "取消操作", Toast.LENGTH_SHORT).show();
                    DialogUtil.dismissProgressDialog();
                }
            };
            // The profile lookup uses the QQ token held by mTencent and reports to the listener
            // above.
            mInfo = new UserInfo(mActivity, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

    private void loginByThird(RequestParams requestParams){
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST,
                Constants.THIRD_LOGIN, requestParams, new BaseHttpCallBack() {
                            @Override
                            public void onServiceSuccess(String result) {
                                // Storage happens before the reads of
                                // WoHaiApplication.getAccountInfo() below, which supply the user
                                // name and password.
                                CacheUtils.getInstance().saveAccount(result, mActivity);
                                // commit writes the private account preferences synchronously,
                                // under the keys account and password.
                                mActivity.getSharedPreferences("account", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("account", WoHaiApplication.getAccountInfo().getHaiUserName())
                                        .putString("password", WoHaiApplication.getAccountInfo().getHaiPwd())
                                        .commit();
                                WoHaiApplication app = (WoHaiApplication) mActivity.getApplication();
                                app.bindService();
                                Log.e("tencent","u = " + WoHaiApplication.getAccountInfo().getHaiUserName());
                                // Authorizes with those same stored credentials; registration and
                                // the user-info fetch happen only if this succeeds.
                                AccountNet.getAuthorByAccount(WoHaiApplication.getAccountInfo().getHaiUserName(), WoHaiApplication.getAccountInfo().getHaiPwd(), new BaseHttpCallBack() {
                                    @Override
                                    public void onServiceSuccess(String result) {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // Example: a uid of 42 yields ACCOUNT_GET_USER_INFO
                                                // followed by "42".
                                                String url = Constants.ACCOUNT_GET_USER_INFO + WoHaiApplication.getAccountInfo().getUid();
                                                EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
                                                    @Override
                                                    public void onServiceSuccess(String result) {
                                                        // The user-info response is cached through the same
                                                        // saveAccount call used for the login response.
                                                        CacheUtils.getInstance().saveAccount(result, mActivity);
                                                        DialogUtil.dismissProgressDialog();
                                                        // The result is set before the optional finish, so a
                                                        // caller waiting on this activity receives
                                                        // RESULT_OK.
                                                        mActivity.setResult(Activity.RESULT_OK);
                                                        if (needFinish)
                                                            mActivity.finish();
                                                    }

                                                    @Override
                                                    public void onServiceFailure(int statusCode, String msg) {
                                                        DialogUtil.dismissProgressDialog();
                                                    }

                                                    @Override
                                                    public Context getContext() {
                                                        return mActivity;
                                                    }
                                                });
                                            }
                                        };
                                        // The uid, turned into a string, fills both account
                                        // arguments, and the user-info fetch is handed over as the
                                        // runnable.
                                        AccountNet.registerEasemod(mActivity, WoHaiApplication.getAccountInfo().getUid() + "", WoHaiApplication.getAccountInfo().getUid() + "", runnable);
                                    }

                                    @Override
                                    public void onServiceFailure(int statusCode, String msg) {
                                        DialogUtil.showErrorToast(mActivity, statusCode, msg);
                                        DialogUtil.dismissProgressDialog();
                                    }

                                    @Override
                                    public Context getContext() {
                                        return mActivity;
                                    }
                                });
                            }

                            @Override
                            public void onServiceFailure(int statusCode, String msg) {
                                // On login failure, an error toast is built from the status code
                                // and message, then the dialog closes.
                                DialogUtil.showErrorToast(mActivity, statusCode, msg);
                                DialogUtil.dismissProgressDialog();
                            }

                            @Override
                            public Context getContext() {
                                return mActivity;
                            }
                        });
    }
}
