/*
 * Sends the old and new password typed by the user to the server for the logged-in account's uid.
 * On success it stores the server's reply as the cached account, saves the username and password
 * to preferences, and closes the screen. A progress dialog appears when save is tapped and is
 * dismissed on each path of changePassword: empty input, service success or service failure.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class ChangePasswordActivity extends BaseActivity {
	private TitleBarUtil mTitleBarUtil;
	@ViewInject(R.id.change_pwd_act_old_pwd)
	private EditText mOldPwd_ET;
	@ViewInject(R.id.change_pwd_act_new_pwd)
	private EditText mNewPwd_ET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd_act);
		mTitleBarUtil = new TitleBarUtil(this);
		mTitleBarUtil.mTitle.setText(R.string.change_password);
		mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
		mTitleBarUtil.mRight_BTN.setImageResource(R.drawable.save_btn);
		mTitleBarUtil.mRight_BTN.setVisibility(View.VISIBLE);
		mTitleBarUtil.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				DialogUtil.showProgressDiaLog(ChangePasswordActivity.this);
				changePassword();
			}
		});
	}

	/**
	 * Both fields must be non-empty. Otherwise the request is skipped and the progress dialog is
	 * closed without any message.
	 */
	private void changePassword() {
		String newPwd = mNewPwd_ET.getText().toString();
		String oldPwd = mOldPwd_ET.getText().toString();
		if (!"".equals(newPwd) && !"".equals(oldPwd)) {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("oldPwd", oldPwd);
			requestParams.addBodyParameter("newPwd", newPwd);

			// The endpoint is built by formatting Constants.CHANGE_PASSWORD with the uid as a
			// string.
			EliyetNetXUtil.getInstance().send(
					HttpRequest.HttpMethod.POST,
					String.format(Constants.CHANGE_PASSWORD,
							WoHaiApplication.getAccountInfo().getUid() + ""),
					requestParams, new BaseHttpCallBack() {

						@Override
						public void onServiceSuccess(String result) {
							// The reply is saved as the account before the preferences below read
							// the name and password back through WoHaiApplication.getAccountInfo.
							CacheUtils.getInstance().saveAccount(result,
									ChangePasswordActivity.this);
							// Stored in the private "account" preferences file under the keys
							// "account" and "password"; commit writes synchronously.
							getSharedPreferences("account", MODE_PRIVATE)
									.edit()
									.putString(
											"account",
											WoHaiApplication.getAccountInfo()
													.getUserName())
									.putString(
											"password",
											WoHaiApplication.getAccountInfo()
													.getUserPassword()).commit();
							Toast.makeText(ChangePasswordActivity.this,
									getString(R.string.change_success),
									Toast.LENGTH_SHORT).show();
							finish();
							DialogUtil.dismissProgressDialog();
						}

						@Override
						public void onServiceFailure(int statusCode,
								String msg) {
							// DialogUtil shows the status code and message. The screen stays open
							// so the user can retry.
							DialogUtil.showErrorToast(
									ChangePasswordActivity.this, statusCode,
									msg);
							DialogUtil.dismissProgressDialog();
						}

						@Override
						public Context getContext() {
							return ChangePasswordActivity.this;
						}
					});
		} else {
			DialogUtil.dismissProgressDialog();
		}
	}

}
