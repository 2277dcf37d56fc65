/*
 * Handles the server reply to a gift request. On success it parses the body into a
 * PrivateVideoStart, passes it to the optional GiftDataRunnable, then sends a gift chat message
 * from the account to toUserId. Failures are ignored, and no Context is supplied.
 */
package com.jaldezo.wohai.net;

import android.content.Context;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.model.easemob.GiftData;
import com.jaldezo.wohai.model.easemob.PrivateVideoStart;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.easemob.MessageSender;

public class GiftDataCallBack extends BaseHttpCallBack {

	private GiftData giftData;
	private Account account;
	private String toUserId;
	private GiftDataRunnable runnable;

	public interface GiftDataRunnable {
		public void run(PrivateVideoStart privateVideoStart);
	}

	public GiftDataCallBack(GiftData giftData, Account account, String toUserId) {
		// Leaves runnable null, so onServiceSuccess only sends the gift message.
		this(giftData, account, toUserId, null);
	}

	public GiftDataCallBack(GiftData giftData, Account account,
			String toUserId, GiftDataRunnable runnable) {
		super();
		this.giftData = giftData;
		this.account = account;
		this.toUserId = toUserId;
		this.runnable = runnable;
	}

	@Override
	public void onServiceSuccess(String result) {
		Gson gson = PublicUtils.getGson();
		PrivateVideoStart privateVideoStart = gson.fromJson(result,
				PrivateVideoStart.class);
		// The runnable runs before the message is sent; an EaseMobException from either call is
		// printed and then swallowed.
		try {
			if (runnable != null) {
				runnable.run(privateVideoStart);
			}
			MessageSender.sendGiftMsg(account.getNickName(), account.getAvatarUrl(), toUserId, giftData);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceFailure(int statusCode, String msg) {

	}

	@Override
	public Context getContext() {
		return null;
	}
}
