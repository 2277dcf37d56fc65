/*
 * Handles registration with account, password and nickname. The register button validates the
 * three injected fields and hands a RegisterModel to AccountNet.register. The other buttons switch
 * the hosting AccountActivity to the login fragment or start Weibo or Tencent login, so these
 * casts require the fragment to live in an AccountActivity.
 */
package com.jaldezo.wohai.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RegisterFragment extends BaseFragment {

	@ViewInject(R.id.register_account)
	private EditText mAccount_ET;
	@ViewInject(R.id.register_password)
	private EditText mPassword_ET;
	@ViewInject(R.id.register_nick)
	private EditText mNick_ET;

	@Override
	public int getLayoutId() {
		return R.layout.account_register;
	}

	@OnClick(R.id.register_button)
	public void onRegisterClick(View view) {
		String password = mPassword_ET.getText().toString();
		String account = mAccount_ET.getText().toString();
		// Checks run in a fixed order: account, nickname, nickname length, then password. The
		// first failure shows its string resource and stops. The password is read first but
		// checked last.
		if ("".equals(account)) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.please_input_account),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String nick = mNick_ET.getText().toString();
		if ("".equals(nick)) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.please_input_nick),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Text is not trimmed, so "abc" (length 3) is rejected while "ab c" (length 4) passes.
		if (nick.length() < 4) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.nick_is_too_short),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if ("".equals(password)) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.please_input_password),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The constructor order is nickname, hashed password, account. The password is md5-hashed
		// here, before it is sent.
		RegisterModel registerModel = new RegisterModel(nick, PublicUtils.md5(password), account);
		AccountNet.register(getActivity(), registerModel);
	}

	@OnClick(R.id.goto_login)
	public void onShowLoginClick(View view) {
		((AccountActivity) getActivity())
				.showFragmentByTag("login");
	}

	@OnClick(R.id.weibo_login)
	public void onWeiboLogin(View view) {
		((AccountActivity) getActivity()).loginByWeibo();
	}

	@OnClick(R.id.tencent_login)
	public void onTencentLogin(View view) {
		((AccountActivity) getActivity()).loginByTencent();
	}

	/**
	 * terminal starts with a fixed value, and channel stays 0 because the constructor sets
	 * neither.
	 */
	public static class RegisterModel {
		public String terminal = "3";

		public String nickName;
		public String userName;
		public String userPassword;
		public int channel;


		public RegisterModel(String nickName, String password, String userName) {
			this.nickName = nickName;
			this.userPassword = password;
			this.userName = userName;
		}
	}
}
