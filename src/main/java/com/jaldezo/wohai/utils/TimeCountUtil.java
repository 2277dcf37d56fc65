package com.jaldezo.wohai.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数。
 */
public class TimeCountUtil extends CountDownTimer {

	private Button mButton;

	public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		mButton = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Set on every tick, so the button stays disabled for the whole count.
		mButton.setClickable(false);
		// Seconds are truncated: 59,400 ms left shows 59.
		mButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		mButton.setText("获取验证码");
		mButton.setClickable(true);
	}
}
