/*
 * Shows a login form prefilled with the account name last saved under the "account" preferences.
 * The login button sends that account and a hashed password through AccountNet.login while a
 * progress dialog is shown. The other buttons hand control to the host: opening the "register"
 * fragment, or starting QQ, WeChat or Weibo login. Each handler casts the host to AccountActivity,
 * so this fragment works only inside that activity.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginFragment extends BaseFragment {

    @ViewInject(R.id.login_account)
    private EditText mAccount_ET;

    @ViewInject(R.id.login_password)
    private EditText mPassword_ET;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Private "account" preferences; the empty default leaves the field blank when no account
        // has been saved yet.
        SharedPreferences pre = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        String lastAccount = pre.getString("account", "");
        mAccount_ET.setText(lastAccount);
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_login;
    }

    @OnClick(R.id.login_btn)
    public void onLoginClick(View view) {
        String account = mAccount_ET.getText().toString();
        String pwd = mPassword_ET.getText().toString();
            // The non-short-circuit | still evaluates both checks. Login starts only when both
            // fields are non-empty; otherwise the click does nothing and shows no message.
            if (!("".equals(account) | "".equals(pwd))) {
                // The plain password is swapped for PublicUtils.md5's result before anything is
                // sent.
                pwd = PublicUtils.md5(pwd);
                // The dialog is opened before the asynchronous login call starts.
                DialogUtil.showProgressDiaLog(getActivity());
                AccountNet.login(getActivity(), account, pwd);
            }
    }

    @OnClick(R.id.not_register_show_register)
    public void onShowRegisterClick(View view) {
        ((AccountActivity) getActivity()).showFragmentByTag("register");
    }

    @OnClick(R.id.account_tencent_qq)
    public void onTencentLogin(View view) {
        ((AccountActivity) getActivity()).loginByTencent();
    }

    @OnClick(R.id.account_weixin)
    public void onWeixinLogin(View view) {
        ((AccountActivity) getActivity()).loginByWeiXin();
    }

    @OnClick(R.id.account_weibo)
    public void onWeiboLogin(View view) {
        ((AccountActivity) getActivity()).loginByWeibo();
    }

    private class GetUserInfo{
        int uid;
    }
}
