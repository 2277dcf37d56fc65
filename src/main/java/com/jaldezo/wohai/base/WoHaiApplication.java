/*
 * Application class that sets up the chat SDK, registers the WeChat API and holds shared state in
 * static fields. onCreate runs the chat helper's init, records the instance that getAccountInfo
 * relies on, then turns off the chat SDK's auto-login and sets its debug mode from the debug
 * constant. The Tencent and Weibo auth objects are created lazily on first request. The MQTT
 * service reference stays null until bindService has been called and the connection callback has
 * fired.
 */
package com.jaldezo.wohai.base;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.easemob.DemoHXSDKHelper;
import com.easemob.chat.EMChat;
import com.jaldezo.wohai.activity.wxaccount.WXManager;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.service.MqttService;
import com.jaldezo.wohai.utils.CacheUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class WoHaiApplication extends Application {
	private static final String TAG = "WoHaiApplication";
	public static WoHaiApplication mInstance;
	/**
	 * Created when the class loads, before onCreate passes it the application.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public boolean isConflict = false;
	public static long mGuestUid = 0;// 游客模式
	public static long mBanStartTime = 0;// 禁言的开始时间
	public static long mBanTime = 0;// 禁言的时间
	public static long time = 0;
	private static Account mAccount;
	private boolean isCurrentAccountRemoved = false;
	public Tencent mTencent;
	public AuthInfo mAuthInfo;
	public static final boolean debug = false;
	public MqttService mMqttService;
	public IWXAPI mWxApi;

	@Override
	public void onCreate() {
		super.onCreate();
		hxSDKHelper.onInit(this);
		// getAccountInfo returns null until this assignment has run.
		mInstance = this;
		EMChat.getInstance().setAutoLogin(false);
		
		if (debug) {
			EMChat.getInstance().setDebugMode(true);
		} else {
			EMChat.getInstance().setDebugMode(false);
		}

		regToWx();
	}

	private void regToWx() {
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Hands the same API instance to WXManager so that other code uses this registration.
		WXManager.instance().setApi(mWxApi);
	}

	public static Account getAccountInfo() {
		// Reads the cached account through the application instance rather than the static
		// mAccount field.
		return mInstance == null ? null : CacheUtils.getInstance().getAccountInfo(mInstance);
	}

	public Tencent getTencent() {
		// Created on first call and reused afterwards.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		return mTencent;
	}

	public AuthInfo getAuthInfo() {
		if (mAuthInfo == null) {
			mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		return mAuthInfo;
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/**
	 * Binding with BIND_AUTO_CREATE starts the service if it is not running. mMqttService is only
	 * filled in asynchronously, once onServiceConnected arrives.
	 */
	public void bindService() {
		Intent service = new Intent(WoHaiApplication.this, MqttService.class);
		bindService(service, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mMqttService = ((MqttService.MqttBinder) service).getMqttService();
				Log.i(TAG, "MQTT service is connected.");
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only logs and does not clear mMqttService, so the last reference stays in place.
				Log.e(TAG, "MQTT service is disconnected.");
			}
		}, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns null if called before the service has connected.
	 */
	public MqttService getmMqttService() {
		return mMqttService;
	}
}
