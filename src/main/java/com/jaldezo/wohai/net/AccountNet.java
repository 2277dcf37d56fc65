/*
 * Drives account sign-in, registration and sign-out against the app's HTTP server and the Easemob
 * chat server. Login first checks the credentials with a Basic-auth GET, then posts them to the
 * login endpoint, caches the returned account, saves the name and password to the "account"
 * preferences, binds the application service and hands off to registerEasemod. registerEasemod
 * creates or reuses the chat account on a background thread and calls loginEasemod, whose success
 * fetches the full user info and only then runs the caller's Runnable. Both registration methods
 * reuse the same chain after their own POST. The account cached by CacheUtils must be saved before
 * the chat steps, because they read the uid from WoHaiApplication.getAccountInfo().
 */
package com.jaldezo.wohai.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.easemob.DemoHXSDKHelper;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.PhoneRegisterFragment;
import com.jaldezo.wohai.fragment.RegisterFragment;
import com.jaldezo.wohai.fragment.recharge.alipay.utils.Base64;
import com.jaldezo.wohai.model.Location;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DeviceUuidFactory;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;

public class AccountNet {

	
	/**
	 * Convenience overload whose success action closes the calling activity with RESULT_OK, so the
	 * screen that started it learns the login finished.
	 */
	public static void login(final Activity  activity,final String userName,final String md5Pwd){
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		};
		login(activity, userName, md5Pwd, r);
	}
	/**
	 * Passing null as onFailure makes every failure show a toast and dismiss the progress dialog
	 * instead of running a callback.
	 */
	public static void login(final Activity  activity,final String userName,final String md5Pwd,Runnable runable){
		login(activity, userName, md5Pwd, runable, null);
	}

	/**
	 * Runs two HTTP calls in series: the Basic-auth check, then, only if it succeeds, the form
	 * POST to the login URL. onSuccess is not run here; it is passed through registerEasemod and
	 * loginEasemod and runs only after the chat login and the user-info fetch both succeed. A
	 * non-null onFailure replaces all default error handling on either call.
	 */
	public static void login(final Activity  activity,final String userName,final String md5Pwd,Runnable onSuccess,Runnable onFailure){
		getAuthorByAccount(userName, md5Pwd, new BaseHttpCallBack() {
			
			@Override
			public void onServiceSuccess(String result) {
				final RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("userName", userName);
				requestParams.addBodyParameter("password", md5Pwd);
				requestParams.addBodyParameter("terminal", "3");
				// The device id from DeviceUuidFactory is sent as text with each login, next to
				// the terminal value "3" that register also puts in its query string.
				requestParams.addBodyParameter("deviceId",new DeviceUuidFactory(activity).getDeviceUuid().toString());
				EliyetNetXUtil.getInstance().send(HttpMethod.POST,Constants.ACCOUNT_LOGIN , requestParams ,new BaseHttpCallBack() {
					
					@Override
					public void onServiceSuccess(String result) {
						// The cache must be filled before the registerEasemod call below, because
						// the uid passed to it is read back from
						// WoHaiApplication.getAccountInfo().
						CacheUtils.getInstance().saveAccount(result,activity);
						activity.getSharedPreferences("account", activity.MODE_PRIVATE).edit().putString("account", userName).putString("password", md5Pwd).commit();
						((WoHaiApplication) activity.getApplication()).bindService();
	                	// The chat account name is the uid as a string, for example uid 42 gives
	                	// "42"; registerEasemod derives the chat password itself from that uid.
	                	registerEasemod(activity,""+WoHaiApplication.getAccountInfo().getUid(), md5Pwd,onSuccess);
					}
					
					@Override
					public void onServiceFailure(int statusCode, String msg) {
						if(onFailure != null){
							onFailure.run();
						}else{
							Toast.makeText(activity, msg,
			        				Toast.LENGTH_SHORT).show();
							DialogUtil.dismissProgressDialog();
							// Status 0 is what BaseHttpCallBack.onFailure reports for a failure
							// whose exception code is 0, so the activity is closed in that case;
							// other codes leave it open for another try.
							switch (statusCode) {
							case 0:
								activity.finish();
								break;
								
							default:
								break;
							}
						}
					}
					
					@Override
					public Context getContext() {
						// Returning null means BaseHttpCallBack.onFailure shows neither the
						// connectivity toast nor the session-expired dialog for this request.
						return null;
					}
				});
				
			}
			
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				if(onFailure != null){
					onFailure.run();
				}else{
					String str = msg;			
					// Because getContext returns null, a JSON error with status 401 reaches this
					// method instead of the session-expired dialog, and it gets a fixed message
					// saying the user name and password do not match.
					if(statusCode==401)
					{
						str="用户名密码不匹配";
					}
					Toast.makeText(activity, str,
							Toast.LENGTH_SHORT).show();
					DialogUtil.dismissProgressDialog();
					switch (statusCode) {
					case 0:
						activity.finish();
						break;
						
					default:
						break;
					}
				}
			}
			
			@Override
			public Context getContext() {
				return null;
			}
		});
		
	}
	

	/**
	 * Replaces the cached account with the fetched profile, pushes its nickname to the chat
	 * server, closes the progress dialog and runs r. On failure r never runs; only an error toast
	 * appears.
	 */
	public static void getUserInfo(final Activity activity,Gson gson,String url,final Runnable r){
		EliyetNetXUtil.getInstance().send(HttpMethod.GET, url, null, new BaseHttpCallBack() {
			
			@Override
			public void onServiceSuccess(String result) {
				CacheUtils.getInstance().saveAccount(result,activity);
				
				// The nickname is read from the cache just written, so this must follow the
				// saveAccount call.
				EMChatManager.getInstance().updateCurrentUserNick(CacheUtils.getInstance().getAccountInfo(activity).getNickName());
				DialogUtil.dismissProgressDialog();
				r.run();
				
			}
			
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				DialogUtil.showErrorToast(activity, statusCode, msg);
				DialogUtil.dismissProgressDialog();
			}
			
			@Override
			public Context getContext() {
				return activity;
			}
		});
	}
	
	/**
	 * Work runs on a new thread so the calling thread is not blocked by the chat server call. The
	 * chat password is always getEasemobPassword of the cached uid; the password argument is not
	 * read.
	 */
	public static void registerEasemod(final Activity activity,final String userName,final String password,final Runnable r){
		
	    new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk注册方法
                	EMChatManager.getInstance().createAccountOnServer(userName, AccountNet.getEasemobPassword(""+WoHaiApplication.getAccountInfo().getUid()));
                	// Logs in with the same derived password that was just registered; r is handed
                	// on and runs later from loginEasemod.
                	AccountNet.loginEasemod(activity,userName, AccountNet.getEasemobPassword(""+WoHaiApplication.getAccountInfo().getUid()),r);
                } catch (final EaseMobException e) {		                	
                    //注册失败
                    int errorCode=e.getErrorCode();
                    // Only -1015, an existing account, goes on to log in; every other error code
                    // just dismisses the progress dialog, so r never runs and no message is shown.
                    if(errorCode==-1001){
                    	DialogUtil.dismissProgressDialog();
	                    } else if(errorCode==-1015){
	                    	// account already exists on the chat server, just log in
	                    	AccountNet.loginEasemod(activity, userName, AccountNet.getEasemobPassword(""+WoHaiApplication.getAccountInfo().getUid()),r);
	                    }else if(errorCode==-1021){
	                    	DialogUtil.dismissProgressDialog();
	
	                    }
	                    else{
	                    	DialogUtil.dismissProgressDialog();
	                    }
                    }
		        }
	    }).start();										
		
	}
	/**
	 * On success it records the uid as the chat id, loads stored conversations, copies avatar and
	 * nickname into the chat profile, then calls getUserInfo, which runs r.
	 */
	public static void loginEasemod(final Activity activity,final String userName,final String password,final Runnable r){
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				WoHaiApplication.hxSDKHelper.setHXId(""+WoHaiApplication.getAccountInfo().getUid());
				EMChatManager.getInstance().loadAllConversations();
				((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo().setAvatar(WoHaiApplication.getAccountInfo().getAvatarUrl());
				((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo().setNick(WoHaiApplication.getAccountInfo().getNickName());
				Log.d("main", "登陆聊天服务器成功！");
				
				// The URL is the base constant with the uid appended, for example uid 42 gives
				// ACCOUNT_GET_USER_INFO + "42".
				final String url = Constants.ACCOUNT_GET_USER_INFO + WoHaiApplication.getAccountInfo().getUid();
				getUserInfo(activity,PublicUtils.getGson(),url,r);
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String errstr) {
				DialogUtil.dismissProgressDialog();
				// The SDK may call back off the main thread, and a Toast has to be shown from the
				// UI thread, hence runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "登陆聊天服务器失败！请重试。", Toast.LENGTH_SHORT).show();
					}
				});
				
				Log.d("main", "登陆聊天服务器失败！" + " message = " + errstr);
				
			}
		});
	}
	
	/**
	 * The chat password depends only on the uid, so any device can recompute it; uid "42" hashes
	 * "com.wohai.42.ios.android".
	 */
	public static String getEasemobPassword(String uid){
		return PublicUtils.md5("com.wohai." + uid + ".ios.android");
	}

	/**
	 * Clears the cached account and the saved credentials, logs out of chat and broadcasts a
	 * disconnect action for the MQTT service. The result carries "logout"=true so the caller can
	 * tell a sign-out from a login, which also returns RESULT_OK.
	 */
	public static void loginOut(Activity activity){
		CacheUtils.getInstance().cleanAccount();
		activity.getSharedPreferences("account", activity.MODE_PRIVATE).edit().clear().commit();
		EMChatManager.getInstance().logout();
		activity.sendBroadcast(new Intent("com.jaldezo.wohai.service.MqttService.action.disconnect"));
		Intent intent = new Intent();
		intent.putExtra("logout",true);
		activity.setResult(Activity.RESULT_OK,intent);
		activity.finish();
	}

	/**
	 * Sends a GET to AUTHOR_ACCOUNT with an HTTP Basic header, "Basic " plus Base64 of
	 * "user:password"; for "a" and "b" the encoded text is "a:b". getBytes uses the platform
	 * default charset. The callback alone decides what happens next.
	 */
	public static void getAuthorByAccount(String username,String password,
			BaseHttpCallBack baseHttpCallBack) {
		String key = "Authorization";
		String valueSrcString = username + ":" + password;
		String valueBase64 = "Basic " + Base64.encode(valueSrcString.getBytes());
		EliyetNetXUtil.getInstance().sendRequestWithHeader(
				HttpMethod.GET,Constants.AUTHOR_ACCOUNT,key,valueBase64,baseHttpCallBack);
	}
	
	/**
	 * 手机注册
	 * @param activity
	 * @param registerModel
	 * @param varifyCode
	 */
	public static void  registerPhone(final Activity activity,final PhoneRegisterFragment.RegisterModel registerModel,String varifyCode){
		// The progress dialog opened here is closed by each failure branch and by the final
		// Runnable.
		DialogUtil.showProgressDiaLog(activity);
		try {
			// Phone registration always sends channel 0 and no sid, while register reads the
			// channel from manifest metadata.
			registerModel.channel = 0;
			registerModel.sid = null;
			// The verification code travels as a query parameter and the model as the JSON body.
			String registerUrl = Constants.ACCOUNT_REGISTER_PHONE + "?code=" + varifyCode;
			EliyetNetXUtil.getInstance().sendJson(HttpMethod.POST, registerUrl, registerModel, new BaseHttpCallBack() {
				
				@Override
				public void onServiceSuccess(String result) {
					CacheUtils.getInstance().saveAccount(result,activity);
					((WoHaiApplication) activity.getApplication()).bindService();
					// Checks the new account with the cached user name and the password from the
					// model before the chat setup starts.
					AccountNet.getAuthorByAccount(WoHaiApplication.getAccountInfo().getUserName(),registerModel.userPassword , new BaseHttpCallBack() {
						
						@Override
						public void onServiceSuccess(String result) {
							 Runnable runnable = new Runnable() {
								
								@Override
								public void run() {
									activity.getSharedPreferences("account", activity.MODE_PRIVATE).edit().putString("account", WoHaiApplication.getAccountInfo().getUserName()).putString("password", registerModel.userPassword).commit();
									DialogUtil.dismissProgressDialog();								 
									Toast.makeText(activity, activity.getString(R.string.register_success),
						            Toast.LENGTH_SHORT).show();
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								}
							};
							 
							 // The Runnable saves the credentials, shows the success toast and
							 // closes with RESULT_OK; it runs only after the chat login and the
							 // user-info fetch succeed.
							 registerEasemod(activity,""+WoHaiApplication.getAccountInfo().getUid(), "111111",runnable);
							
						}
						
						@Override
						public void onServiceFailure(int statusCode, String msg) {
							DialogUtil.showErrorToast(activity, statusCode, msg);
							DialogUtil.dismissProgressDialog();
						}
						
						@Override
						public Context getContext() {
							return activity;
						}
					});
				}
				
				@Override
				public void onServiceFailure(int statusCode, String msg) {
					DialogUtil.showErrorToast(activity, statusCode, msg);
					DialogUtil.dismissProgressDialog();
				}
				
				@Override
				public Context getContext() {
					return activity;
				}
			});
		} catch (UnsupportedEncodingException e) {
			// The UnsupportedEncodingException comes from sendJson building the UTF-8 body; it is
			// only printed and no callback runs.
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same chain as registerPhone, but the channel comes from the "channel" meta-data
	 * entry of the app and terminal=3 goes in the query string.
	 */
	public static void register(final Activity activity,final RegisterFragment.RegisterModel registerModel){
		DialogUtil.showProgressDiaLog(activity);
		ApplicationInfo info = null;
		try {
			try {
			    info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
			    PackageManager.GET_META_DATA);
			}catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
			}
			// Bundle.getInt returns 0 when the "channel" key is absent.
			int channel = info.metaData.getInt("channel");
			Log.d("channel","channel = " +  channel );
			registerModel.channel = channel;				
			EliyetNetXUtil.getInstance().sendJson(HttpMethod.POST, Constants.ACCOUNT_REGISTER + "?terminal=3" , registerModel , new BaseHttpCallBack() {
				
				@Override
				public void onServiceSuccess(String result) {
					CacheUtils.getInstance().saveAccount(result,activity);
					((WoHaiApplication) activity.getApplication()).bindService();
					getAuthorByAccount(WoHaiApplication.getAccountInfo().getUserName(), registerModel.userPassword , new BaseHttpCallBack() {
						
						@Override
						public void onServiceSuccess(String result) {
							 final String url = Constants.ACCOUNT_GET_USER_INFO + WoHaiApplication.getAccountInfo().getUid();
							 Runnable r = new Runnable() {
								
								@Override
								public void run() {
									activity.getSharedPreferences("account", activity.MODE_PRIVATE).edit().putString("account", WoHaiApplication.getAccountInfo().getUserName()).putString("password", registerModel.userPassword).commit();
									DialogUtil.dismissProgressDialog();
									Toast.makeText(activity, activity.getString(R.string.register_success),
											Toast.LENGTH_SHORT).show();
									
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								}
							};
							 
							 registerEasemod(activity,""+WoHaiApplication.getAccountInfo().getUid(), "111111",r);
							
						}
						
						@Override
						public void onServiceFailure(int statusCode, String msg) {
							DialogUtil.showErrorToast(activity, statusCode, msg);
							DialogUtil.dismissProgressDialog();
						}
						
						@Override
						public Context getContext() {
							return activity;
						}
					});
				}
				
				@Override
				public void onServiceFailure(int statusCode, String msg) {
					DialogUtil.showErrorToast(activity, statusCode, msg);
					DialogUtil.dismissProgressDialog();
				}
				
				@Override
				public Context getContext() {
					return activity;
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * baseLocation is a format pattern whose placeholder takes the uid, for example "/u/%s/loc"
	 * with 42 gives "/u/42/loc"; the Location goes as JSON and encoding errors pass to the caller.
	 */
	public static void updateLocation(String baseLocation, long uid, Location location, BaseHttpCallBack baseHttpCallBack)
			throws UnsupportedEncodingException {
		String url = String.format(baseLocation, String.valueOf(uid));
		EliyetNetXUtil.getInstance().sendJson(HttpMethod.POST, url, location, baseHttpCallBack);
	}
}
