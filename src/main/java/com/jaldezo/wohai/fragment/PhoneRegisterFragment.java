/*
 * Runs the phone-number registration screen, with the phone, password and code fields and the code
 * button bound by annotation and clicks routed to the handlers below. Requesting a code checks the
 * number's format, starts a countdown on the button and posts the number to the send-code
 * endpoint. An SMS content observer is registered in init and is handed the code field.
 * Registering checks that all three fields are filled, md5-hashes the password and passes a
 * RegisterModel plus the code to AccountNet. The init registration and the onDestroy
 * unregistration both use the single mSmsObserver instance.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.listener.SmsObserver;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.StringUtil;
import com.jaldezo.wohai.utils.TimeCountUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PhoneRegisterFragment extends BaseFragment {

    @ViewInject(R.id.phone_register_account)
    private EditText mPhone_ET;
    @ViewInject(R.id.phone_register_pwd_et)
    private EditText mPwd_ET;
    @ViewInject(R.id.phone_register_valicode_et)
    private EditText mVarify_ET;
    @ViewInject(R.id.phone_register_get_validatecode)
    private Button mGetValicode_BTN;
    private SmsObserver mSmsObserver;


    @Override
    public int getLayoutId() {
        return R.layout.account_phone_register;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.init(inflater, container, savedInstanceState);
        // The observer is handed the verification-code field and kept in a field because onDestroy
        // must unregister this same object.
        mSmsObserver = new SmsObserver(getActivity(), new Handler(), mVarify_ET);
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsObserver);
    }

    @OnClick(R.id.phone_register_get_validatecode)
    public void onGetValicodeClick(View view) {
        // The text and clickability are reset before any validation, so the button holds these
        // values even when the number is rejected below.
        mGetValicode_BTN.setText("获取验证码");
        mGetValicode_BTN.setClickable(true);
        String phone = mPhone_ET.getText().toString();
        if (phone.length() <= 0) {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtil.isPhoneNumber(phone)) {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown gets 60000 ms in total with 1000 ms per tick (60 ticks) and the
            // button. It starts only after the format check passes and before the request is sent.
            TimeCountUtil timeCountUtil = new TimeCountUtil(getActivity(), 60000, 1000, mGetValicode_BTN);
            timeCountUtil.start();
            getVarifyCode(phone);
        }
    }

    public void getVarifyCode(String phone) {
        // The number travels in the query string of a POST that has no body params.
        String getUrl = Constants.USER_SEND_CODE + "?userName=" + phone;
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, getUrl, null, new BaseHttpCallBack() {
            @Override
            public void onServiceSuccess(String result) {
                Log.e("PhoneRegisterFragment", "getVarifyCode:onServiceSuccess");
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                Log.e("PhoneRegisterFragment", "getVarifyCode:onServiceFailure：statusCode = " + statusCode + "      msg= " + msg.toString());
            }

            @Override
            public Context getContext() {
                return PhoneRegisterFragment.this.getActivity();
            }
        });
    }

    @OnClick(R.id.phone_register_button)
    public void onRegisterClick(View view) {
        String userName = mPhone_ET.getText().toString();
        // Only emptiness is checked here. The phone-format check exists only in
        // onGetValicodeClick.
        if (userName.toString().length() <= 0) {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String varifCode = mVarify_ET.getText().toString();
        if (varifCode.length() <= 0) {
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = mPwd_ET.getText().toString();
        if (pwd.length() <= 0) {
            Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is md5-hashed before it leaves the fragment. The verification code is
        // passed beside the model, not inside it.
        RegisterModel registerModel = new RegisterModel(PublicUtils.md5(pwd), userName);
        AccountNet.registerPhone(getActivity(), registerModel, varifCode);
    }

    @OnClick(R.id.phone_register_account_login_tv)
    public void onShowLoginClick(View view) {
        ((AccountActivity) getActivity()).showFragmentByTag("login");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init so the observer stops receiving SMS changes once the
        // fragment is destroyed.
        getActivity().getContentResolver().unregisterContentObserver(mSmsObserver);
    }

    /**
     * Public fields carry the request data. The constructor sets only userName and userPassword,
     * so sid stays null and channel stays 0.
     */
    public static class RegisterModel {
        public String sid;

        public String userName;
        public String userPassword;
        public int channel;


        public RegisterModel(String password, String userName) {
            this.userPassword = password;
            this.userName = userName;
        }
    }
}
