/*
 * Reacts to incoming call broadcasts, but only while the chat session is logged in with a cached
 * account of user type 2. For a video call with the "video_apply_remind" setting on, it checks the
 * caller's video order on the server and either ends the call or opens VideoCallActivityMessage
 * with the order details; with the setting off, it rejects the call. A 401 or 403 from the check
 * triggers a re-login from stored credentials, then a new check; other failures end the call.
 */
package com.jaldezo.wohai.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.DemoHXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.jaldezo.wohai.activity.message.VideoCallActivityMessage;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.easemob.OrderCheckBack;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.client.HttpRequest;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// These guards also ensure a cached account exists before checkVideoOrder reads its uid.
		if (!DemoHXSDKHelper.getInstance().isLogined()
				|| WoHaiApplication.getAccountInfo() == null
				|| WoHaiApplication.getAccountInfo().getUserType() != 2) {
			return;
		}
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		SharedPreferences preferences = context.getSharedPreferences("wohai_setting", Context.MODE_PRIVATE);
		// The setting defaults to true, so video calls are checked rather than rejected until the
		// user turns reminders off.
		boolean videoApplyRemind = preferences.getBoolean("video_apply_remind", true);
		// Calls of any other type go straight to the log line.
		if ("video".equals(type)) {
			if (videoApplyRemind) {
				checkVideoOrder(from, context);
			} else {
				try {
					EMChatManager.getInstance().rejectCall();
				} catch (EMNoActiveCallException e) {
					e.printStackTrace();
				}
			}
		}
		EMLog.d("CallReceiver", "app received a incoming call");
	}

	private void checkVideoOrder(final String from, final Context context) {
		// The format receives the account uid first and the caller's name second.
		String url = String.format(Constants.ANCHOR_CHECK_VIDEO_ORDER, WoHaiApplication.getAccountInfo().getUid()+"", from);
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null,
				new BaseHttpCallBack() {

					@Override
					public Context getContext() {
						return null;
					}

					@Override
					public void onServiceSuccess(String result) {
						Gson gson = PublicUtils.getGson();
						OrderCheckBack orderCheckBack = gson.fromJson(result,
								OrderCheckBack.class);
						// Status -1 ends the call; any other status opens the incoming call
						// screen.
						if (orderCheckBack.getOrderStatus() == -1) {
							EMChatManager.getInstance().endCall();
						} else {
							((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).saveAnchorIntoEasemodDb(from, orderCheckBack.getAvatarUrl(), orderCheckBack.getNickName());
							// FLAG_ACTIVITY_NEW_TASK is added because the receiver's context is
							// not an Activity.
							context.startActivity(
									new Intent(context,
											VideoCallActivityMessage.class)
											.putExtra("username", from)
											.putExtra("isComingCall", true)
											.putExtra("avatar",
													orderCheckBack
															.getAvatarUrl())
											.putExtra("nick",
													orderCheckBack
															.getNickName())
											.putExtra("orderId",
													orderCheckBack.getOrderId())
											.putExtra(
													"count",
													String.valueOf(orderCheckBack
															.getGiftCount()))
											.putExtra(
													"giftName",
													orderCheckBack
															.getGiftName())
											.putExtra(
													"giftUrl",
													orderCheckBack.getPngurl())
											.addFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						Log.d("tag", "checkVideoOrder error msg = " + msg
								+ " code = " + statusCode);
						// A 401 or 403 leads to a re-login from the "account" preferences; if
						// either stored value is empty or no account is cached, nothing further is
						// done.
						if (statusCode == 401 || 403 == statusCode) {
							SharedPreferences preferences = context
									.getSharedPreferences(
											"account",
											Context.MODE_PRIVATE);
							String account = preferences.getString(
									"account", "");
							String password = preferences.getString(
									"password", "");
							if (!TextUtils.isEmpty(account)
									&& !TextUtils.isEmpty(password)
									&& WoHaiApplication.getAccountInfo() != null) {
								AccountNet.getAuthorByAccount(account,
										password, new checkOrderCallBack(
												from, context));
							}
						} else {
							EMChatManager.getInstance().endCall();
						}
					}

				});
	}

	/**
	 * Continues the check after a re-login: success reruns checkVideoOrder with the same caller
	 * and context, and failure ends the call.
	 */
	private class checkOrderCallBack extends BaseHttpCallBack {
		private String from;
		private Context context;

		public checkOrderCallBack(String from, Context context) {
			this.from = from;
			this.context = context;
		}

		@Override
		public void onServiceSuccess(String result) {
			Log.d("CallReceiver", "auto author success!retry check order.");
			checkVideoOrder(from, context);
		}

		@Override
		public void onServiceFailure(int statusCode, String msg) {
			EMChatManager.getInstance().endCall();
		}

		@Override
		public Context getContext() {
			return null;
		}

	}
}
