// Stand-in for the QQ SDK: the user-info request, refused without a QQ session.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "QQ登录不可用"));
	}
}
