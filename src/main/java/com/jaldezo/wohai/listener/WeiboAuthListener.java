/*
 * Weibo login handler that serves both as the authorization listener and as the listener for the
 * profile request it issues itself. onComplete(Bundle) parses the OAuth token; when the session is
 * valid, it shows a progress dialog, saves the token with AccessTokenKeeper and asks UsersAPI for
 * the user's profile, with this object as listener. The profile arrives in onComplete(String),
 * which builds the login form from the token's uid and token plus the user's name and large
 * avatar. loginByThird then runs the same post, store, authorize, register and user-info chain as
 * the QQ handler. mAccessToken and mUsersAPI carry state from the first callback to the later
 * ones.
 */
package com.jaldezo.wohai.listener;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.AccessTokenKeeper;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;

public class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener,RequestListener {
    /**
     * Left null until a valid token arrives, which lets onWeiboException tell profile failures
     * from authorization failures.
     */
    private UsersAPI mUsersAPI;
    private Activity mActivity;
    private boolean needFinish;
    private Oauth2AccessToken mAccessToken;

    public WeiboAuthListener(Activity activity,boolean needFinish){
        mActivity = activity;
        this.needFinish = needFinish;

    }
    @Override
    public void onComplete(Bundle bundle) {
        mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
        if (mAccessToken.isSessionValid()) {
            DialogUtil.showProgressDiaLog(mActivity);
            AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
            mUsersAPI = new UsersAPI(mActivity, "YOUR_WEIBO_APP_KEY", mAccessToken);
            // The uid string is parsed as a long; a non-numeric uid throws NumberFormatException.
            long uid = Long.parseLong(mAccessToken.getUid());
            // Passing this routes the result to onComplete(String) or to onWeiboException.
            mUsersAPI.show(uid, this);
            

        } else {
            // An invalid session only logs the returned code; no dialog or toast appears.
            String code = bundle.getString("code", "");
            Log.d("WeiboAuthListener","code = " + code);
        }
    }

    @Override
    public void onComplete(String s) {
        // An empty or null response shows a failure toast and closes the dialog opened in
        // onComplete(Bundle).
        if (!TextUtils.isEmpty(s)) {
            User user = User.parse(s);
            RequestParams requestParams = new RequestParams();
            // The Weibo uid serves as thirdId and the access token as token.
            requestParams.addBodyParameter("thirdId",mAccessToken.getUid());
            requestParams.addBodyParameter("token",mAccessToken.getToken());
            requestParams.addBodyParameter("nickName",user.name);
            requestParams.addBodyParameter("avatarUrl",user.avatar_large);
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
            // Same channel lookup as the QQ flow, defaulting to 0 when the meta-data key is
            // missing.
            int channel = appInfo.metaData.getInt("channel",0);
            Log.d("channel", "channel = " + channel);
            requestParams.addBodyParameter("channel", ""+ channel);

            loginByThird(requestParams);
        } else {
            Toast.makeText(mActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
            DialogUtil.dismissProgressDialog();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Log.e("WeiboAuthListener","WeiboException : " + e.getMessage());
        // 获取用户信息失败（授权失败时不提示）
        if (mUsersAPI != null) {
            Toast.makeText(mActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
            DialogUtil.dismissProgressDialog();
        }
    }

    @Override
    public void onCancel() {
        // Shows only a toast; the dialog opens after a valid token, so none is open on
        // cancellation.
        Toast.makeText(mActivity, mActivity.getString(R.string.action_cancel),
                Toast.LENGTH_SHORT).show();
    }

    private void loginByThird(RequestParams requestParams){

        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST,
                Constants.THIRD_LOGIN, requestParams, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                Log.e("weibo",result);
                // Saved before the getAccountInfo() reads below, which supply the credentials
                // written to preferences.
                CacheUtils.getInstance().saveAccount(result, mActivity);
                mActivity.getSharedPreferences("account", Context.MODE_PRIVATE)
                        .edit()
                        .putString("account", WoHaiApplication.getAccountInfo().getHaiUserName())
                        .putString("password", WoHaiApplication.getAccountInfo().getHaiPwd())
                        .commit();
                WoHaiApplication app = (WoHaiApplication) mActivity.getApplication();
                app.bindService();
                Log.e("weibo","u = " + WoHaiApplication.getAccountInfo().getHaiUserName());

                // Registration and the user-info fetch follow only a successful authorization.
                AccountNet.getAuthorByAccount(WoHaiApplication.getAccountInfo().getHaiUserName(), WoHaiApplication.getAccountInfo().getHaiPwd(), new BaseHttpCallBack() {
                    @Override
                    public void onServiceSuccess(String result) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                String url = Constants.ACCOUNT_GET_USER_INFO + WoHaiApplication.getAccountInfo().getUid();
                                EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
                                    @Override
                                    public void onServiceSuccess(String result) {
                                        CacheUtils.getInstance().saveAccount(result, mActivity);
                                        DialogUtil.dismissProgressDialog();
                                        // RESULT_OK is set before the optional finish, so a
                                        // waiting caller receives it.
                                        mActivity.setResult(Activity.RESULT_OK);
                                        if (needFinish)
                                            mActivity.finish();
                                    }

                                    @Override
                                    public void onServiceFailure(int statusCode, String msg) {
                                        // Unlike the QQ flow, a failed user-info fetch here also
                                        // shows the error toast.
                                        DialogUtil.showErrorToast(mActivity, statusCode, msg);
                                        DialogUtil.dismissProgressDialog();
                                    }

                                    @Override
                                    public Context getContext() {
                                        return mActivity;
                                    }
                                });
                            }
                        };
                        // The uid string fills both account arguments, and the runnable above
                        // performs the user-info fetch.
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
                DialogUtil.showErrorToast(mActivity,statusCode,msg);
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public Context getContext() {
                return mActivity;
            }
        });
    }
}
