package com.jaldezo.wohai.reciver;

import android.content.Intent;
import android.os.Bundle;

public class BcIntentFactory {

	public static Intent createLoginSuccessIntent(int type, Bundle data) {
		Intent intent = new Intent("login_resutl");
		intent.putExtra("result", 1);
		intent.putExtra("type", type);
		intent.putExtra("data", data);
		return intent;
	}

	public static Intent createLoginFailureIntent(int errorCode,
			String errorMsg) {
		Intent intent = new Intent("login_resutl");
		intent.putExtra("result", 0);
		intent.putExtra("code", errorCode);
		intent.putExtra("message", errorMsg);
		return intent;
	}
}
