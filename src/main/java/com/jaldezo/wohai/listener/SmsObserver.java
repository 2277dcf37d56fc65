package com.jaldezo.wohai.listener;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听收到的短信，把其中的验证码填入输入框。
 */
public class SmsObserver extends ContentObserver {

	private Activity mActivity;
	private EditText mCode_ET;

	public SmsObserver(Activity activity, Handler handler, EditText codeEditText) {
		super(handler);
		mActivity = activity;
		mCode_ET = codeEditText;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Sorted newest first, so only the latest inbox body is checked on each change.
		Cursor cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// Takes the first run of 4 to 6 digits. In "code 12345678" it finds "123456".
			Matcher matcher = Pattern.compile("\\d{4,6}").matcher(cursor.getString(0));
			if (matcher.find()) {
				mCode_ET.setText(matcher.group());
			}
		}
		// The cursor is closed on every path after the null check.
		cursor.close();
	}
}
