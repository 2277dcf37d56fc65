package com.jaldezo.wohai.utils.cache;

import android.content.Context;

import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.utils.PublicUtils;

/**
 * 账号缓存：保留同一个 Account 实例直到下一次保存或清除。
 */
public class AccountCache {

	/**
	 * Kept in memory only: nothing is written to disk, so the account is lost when the process
	 * ends.
	 */
	private Account mAccount;

	public AccountCache(Context appContext) {
	}

	public Account getAccountInfo(Context context) {
		return mAccount;
	}

	public void saveAccount(Account account, Context context) {
		mAccount = account;
	}

	public void saveAccount(String json, Context context) {
		// Gson returns null for null or empty json, which leaves no account.
		mAccount = PublicUtils.getGson().fromJson(json, Account.class);
	}

	public void cleanAccountInfo() {
		mAccount = null;
	}
}
