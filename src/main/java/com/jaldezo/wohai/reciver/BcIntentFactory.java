/*
 * Builds the login result broadcasts. Both use the action "login_resutl" and set "result" to an
 * AccountActivity constant that tells receivers which extras follow.
 */
package com.jaldezo.wohai.reciver;

import android.content.Intent;
import android.os.Bundle;

import com.jaldezo.wohai.activity.AccountActivity;

public class BcIntentFactory {

	/**
	 * A success carries the login type and a data Bundle.
	 */
	public static Intent createLoginSuccessIntent(int type, Bundle data) {
		Intent intent = new Intent("login_resutl");
		intent.putExtra("result", AccountActivity.BC_LOGIN_RESULT_SUCCESS);
		intent.putExtra("type", type);
		intent.putExtra("data", data);
		return intent;
	}

	/**
	 * A failure carries an error code and message in place of type and data.
	 */
	public static Intent createLoginFailureIntent(int errorCode,
			String errorMsg) {
		Intent intent = new Intent("login_resutl");
		intent.putExtra("result", AccountActivity.BC_LOGIN_RESULT_FAILURE);
		intent.putExtra("code", errorCode);
		intent.putExtra("message", errorMsg);
		return intent;
	}
}
