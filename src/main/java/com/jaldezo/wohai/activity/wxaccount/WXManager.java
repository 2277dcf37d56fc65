/*
 * Runs the WeChat sign-in flow. It shares one instance that holds the SDK handle given through
 * setApi; the wrapper methods return false until that handle is set. getAccessToken trades a code
 * for an access token and openid, getUserInfoFromWeChat fetches the profile and turns it into form
 * parameters, and loginByThird posts them to the app server. loginByThird then stores the returned
 * credentials, authorizes with them, and calls AccountNet.registerEasemod with a callback that
 * broadcasts success and finishes the activity. Each failure callback shown here ends by
 * broadcasting a failure intent or showing a toast, and then finishes the activity.
 */
package com.jaldezo.wohai.activity.wxaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.WeChatAccess;
import com.jaldezo.wohai.model.WeChatAccessError;
import com.jaldezo.wohai.model.WeChatInfo;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.reciver.BcIntentFactory;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;

public class WXManager {
    
    private static final String TAG = "WXManager";
    //wechat url
    private static final String URL_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    private static final String URL_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";

    private static final int THUMB_SIZE = 150;

    /**
     * Created eagerly, so every caller of instance() shares the same api field.
     */
    private static WXManager mWXManager = new WXManager();
    /**
     * Stays null until setApi is called; while it is null, handleIntent, isWXAppInstalled,
     * isWXAppSupportAPI and sendReq all return false without calling the SDK.
     */
    private IWXAPI api;

    public static WXManager instance() {
        return mWXManager;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    /**
     * Appends the current millisecond time to the type to make a unique transaction tag, so "img"
     * at time 1234 gives "img1234"; a null type gives just "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return (api == null) ? false : api.handleIntent(intent, handler);
    }

    public boolean isWXAppInstalled() {
        return (api == null) ? false : api.isWXAppInstalled();
    }

    public boolean isWXAppSupportAPI() {
        return (api == null) ? false : api.isWXAppSupportAPI();
    }

    public boolean sendReq(final BaseReq req) {
        return (api == null) ? false : api.sendReq(req);
    }
    
    /**
     * Builds an authorization_code grant request with the code as a query parameter. The response
     * body is either an error object or a token object, and the branch is chosen by looking at the
     * raw text.
     */
    public void getAccessToken(String code, final Activity activity) {
    	
    	StringBuilder post = new StringBuilder();
    	post.append(URL_ACCESS_TOKEN).append("appid=")
    		.append("YOUR_WECHAT_APP_ID")
    		.append("&secret=").append("YOUR_WECHAT_APP_SECRET")
    		.append("&code=").append(code).append("&grant_type=authorization_code");
    	
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, post.toString(), null, new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				Log.e(TAG, "getAccessToken():onServiceSuccess>>   "+result.toString());
				// Any body that contains the text "errcode" anywhere is treated as an error and
				// parsed as WeChatAccessError; everything else is parsed as WeChatAccess.
				if (result.contains("errcode")) {  
	                //得到微信服务器异常返回信息
					WeChatAccessError error = NBSGsonInstrumentation.fromJson(PublicUtils.getGson(), result, WeChatAccessError.class);
	                handleRequestFailure(error.getErrcode(), error.getErrmsg(), activity);
	                activity.finish();
	            } else {
	            	//传递access_token和openid
	            	WeChatAccess access = NBSGsonInstrumentation.fromJson(PublicUtils.getGson(), result, WeChatAccess.class);
	                // On success the activity stays open, because the chain continues with the
	                // profile request and then the server login.
	                getUserInfoFromWeChat(access.getAccess_token(), access.getOpenid(), activity);
	            }
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
				Log.e(TAG, "getAccessToken():onServiceFailure>>   "+msg.toString());
				Log.d(TAG, "get getAccessToken failure! statusCode = " + statusCode + " msg = " + msg);
                // On a transport failure the HTTP status code and message go into the same failure
                // broadcast that the WeChat error codes use.
                handleRequestFailure(statusCode, msg, activity);
			}

			@Override
			public Context getContext() {
				return activity;
			}

        });
    }

    /**
     * Sends a GET with the token and openid, then maps the returned profile fields onto the form
     * parameters that loginByThird posts.
     */
    public void getUserInfoFromWeChat(String access_token, String openid, final Activity activity){
        final String post = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" +openid;

        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, post, null, new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				 WeChatInfo info = NBSGsonInstrumentation.fromJson(PublicUtils.getGson(), result, WeChatInfo.class);
                 RequestParams requestParams = new RequestParams();
                 // The unionid goes out as thirdId and the openid as token.
                 requestParams.addBodyParameter("thirdId", info.getUnionid());
                 requestParams.addBodyParameter("token",  info.getOpenid());
                 requestParams.addBodyParameter("nickName", info.getNickname());
                 
                 //处理微信headimgurl为空的情况
                 if(TextUtils.isEmpty(info.getHeadimgurl())){
                	 requestParams.addBodyParameter("avatarUrl", "");
                 } else {
                	 requestParams.addBodyParameter("avatarUrl", info.getHeadimgurl());
                 }
                 // userType and terminal are fixed at "3" for every login that comes through this
                 // path.
                 requestParams.addBodyParameter("userType", "3");
                 requestParams.addBodyParameter("terminal", "3");

                 ApplicationInfo appInfo = null;
                 try {
                     appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                 } catch (PackageManager.NameNotFoundException e) {
                     e.printStackTrace();
                 }
                 // Bundle.getInt returns 0 when the manifest meta-data has no "channel" entry, so
                 // in that case the server receives "0".
                 int channel = appInfo.metaData.getInt("channel", 0);
                 Log.d("channel", "channel = "+channel);
                 requestParams.addBodyParameter("channel", ""+channel);
                 loginByThird(activity, requestParams);
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
				Log.d(TAG, "get getUserInfoFromWeChat failure! statusCode = " + statusCode + " msg = " + msg);
                handleRequestFailure(statusCode, msg, activity);
			}

			@Override
			public Context getContext() {
				return null;
			}	
        });

    }
    
    /**
     * Posts the profile parameters to Constants.THIRD_LOGIN. saveAccount has to run first, because
     * the next lines read the user name and password back from WoHaiApplication.getAccountInfo().
     */
    private void loginByThird(final Activity activity, RequestParams params){
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, Constants.THIRD_LOGIN, params, new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) throws JSONException {
				CacheUtils.getInstance().saveAccount(result,activity);
                SharedPreferences sharedPreferences = activity.getSharedPreferences("account", Activity.MODE_PRIVATE);
                // commit() writes synchronously, so the reads from the same "account" preferences
                // a few lines below see these new values.
                sharedPreferences.edit().
                        putString("account", WoHaiApplication.getAccountInfo().getHaiUserName())
                        .putString("password", WoHaiApplication.getAccountInfo().getHaiPwd())
                        .commit();
                ((WoHaiApplication)activity.getApplication()).bindService();
                Log.e("third", "u = "+WoHaiApplication.getAccountInfo().getHaiUserName());
                SharedPreferences sp = activity.getSharedPreferences("account", Activity.MODE_PRIVATE);
                String userStr = sp.getString("account", "");
                String pswdStr = sp.getString("password", "");

                // Authorizes with the credentials that were just stored. Only after that succeeds
                // is the registration step called.
                AccountNet.getAuthorByAccount(userStr, pswdStr, new BaseHttpCallBack() {
                    @Override
                    public void onServiceSuccess(String result) {
                        Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                // Receivers must listen for this exact action string,
                                // "login_resutl". The extras carry the WeChat login type and the
                                // success result constant.
                                Intent intent = new Intent("login_resutl");
                                intent.putExtra("type", AccountActivity.BC_LOGIN_TYPE_WECHAT);
								//1表示成功，0表示失败。
                                intent.putExtra("result", AccountActivity.BC_LOGIN_RESULT_SUCCESS);
                                activity.sendBroadcast(intent);
                                activity.finish();
                            }
                        };
                        // The uid is passed as both string arguments. The callback, which sends
                        // the broadcast and finishes the activity, is handed to registerEasemod.
                        AccountNet.registerEasemod(activity, "" + WoHaiApplication.getAccountInfo().getUid(),
                                "" + WoHaiApplication.getAccountInfo().getUid(), callback);

                    }

                    @Override
                    public void onServiceFailure(int statusCode, String msg) {
                        // On an authorization failure it shows the error, closes the progress
                        // dialog and finishes the activity, and no result broadcast is sent.
                        DialogUtil.showErrorToast(activity, statusCode, msg);
                        DialogUtil.dismissProgressDialog();
                        activity.finish();
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }
                });

			}
			
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				 // A failure of the server login itself is handled the same way: a toast, the
				 // dialog dismissed, the activity finished.
				 DialogUtil.showErrorToast(activity,statusCode,msg);
	             DialogUtil.dismissProgressDialog();
	             activity.finish();
			}

			@Override
			public Context getContext() {
				return null;
			}
        });
	}
    
    /**
     * Builds the failure intent from the status and message through BcIntentFactory, broadcasts
     * it, and finishes the activity so the login screen closes.
     */
    private void handleRequestFailure(int status, String errorMsg, final Activity activity){
    	Intent intent = BcIntentFactory.createLoginFailureIntent(status, errorMsg);
    	activity.sendBroadcast(intent);
    	activity.finish();
    }
}
