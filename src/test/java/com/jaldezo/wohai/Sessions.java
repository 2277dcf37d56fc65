package com.jaldezo.wohai;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.utils.CacheUtils;

import org.robolectric.RuntimeEnvironment;

/** Test helper: what a login leaves behind, the stand-in's session and the account cached. */
public final class Sessions {

	/** Basic auth to AUTHOR_ACCOUNT starts the session, as AccountNet.login does; the account is kept. */
	public static void signIn(JsonObject user) throws Exception {
		// An array, so the callback can set the flag.
		final boolean[] session = { false };
		AccountNet.getAuthorByAccount(user.get("userName").getAsString(), user.get("userPassword").getAsString(), new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				session[0] = true;
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
			}

			@Override
			public Context getContext() {
				return null;
			}
		});
		// Only success sets the flag. A failed login leaves it false, and the wait times out.
		Waits.until("the session", () -> session[0]);
		// The account is cached only once the server has started the session.
		CacheUtils.getInstance().saveAccount(user.toString(), RuntimeEnvironment.getApplication());
	}
}
