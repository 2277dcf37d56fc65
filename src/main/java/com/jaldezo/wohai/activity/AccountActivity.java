/*
 * Hosts a login page and a phone-registration page as two fragments in one container, switching
 * between them by show/hide, and starts QQ, WeChat and Weibo sign-in through their SDKs. The login
 * outcome arrives as a broadcast with action "login_resutl". On success it returns RESULT_OK to
 * the caller and closes; on failure it shows an error toast. The receiver lives from onCreate to
 * onDestroy. onActivityResult forwards SDK results to the Tencent and Weibo handlers, which exist
 * only after the matching login method has run.
 */
package com.jaldezo.wohai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.wxaccount.WXManager;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.LoginFragment;
import com.jaldezo.wohai.fragment.PhoneRegisterFragment;
import com.jaldezo.wohai.listener.TencentListener;
import com.jaldezo.wohai.listener.WeiboAuthListener;
import com.jaldezo.wohai.utils.DeviceUuidFactory;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * @类说明：用户登录界面，包括登录，注册功能
 */
public class AccountActivity extends BaseActivity {
    // 返回键，登陆/注册，标题
    public TitleBarUtil mTitleBarUtil;
    /** 是否显示注册页的Intent key值 */
    public static final String KEY_REGISTER = "showRegister";
    // fragment标签
    public static final String TAG_LOGIN = "login";
    /**
     * Both tags also select the title-bar mode; any value other than TAG_LOGIN is treated as the
     * register mode.
     */
    public static final String TAG_REGISTER = "register";

    /**
     * @FieldDescription: 第三方登录
     */
    private Tencent mTencent;
    /**
     * Created once; while it is non-null, loginByTencent will not start another QQ login during
     * this activity's life.
     */
    private TencentListener mTencentListener;

    /** 微信信息接口 */
    private IWXAPI mWxApi;

    public static final String BUNDLE_KEY_USER_INFO_STRING = "user_info_string";

    private FragmentManager mFragmentManager;
    /**
     * Index 0 is the LoginFragment and index 1 the PhoneRegisterFragment. Both are added once in
     * onCreate and afterwards only shown or hidden, so each keeps its state across switches.
     */
    private ArrayList<Fragment> mFragments;

    /** 微博 Web 授权类，提供登陆等功能 */
    private AuthInfo mAuthInfo;
    /**
     * Null until loginByWeibo runs; onActivityResult forwards to it only when set.
     */
    private SsoHandler mSsoHandler;

    /** 微信登录接口 */
    private IWXAPI mIwxapi;

    public static final String BUNDLE_KEY_TOKEN = "token";

    /** 登录结果广播 */
    public static final String BC_ACTION_LOGIN_RESULT = "login_resutl";
    /**
     * LoginSuccessReceiver reads these extras: result picks the branch, while code and message are
     * read only on failure.
     */
    public static final String BC_INTENT_KEY_TYPE = "type";
    public static final String BC_INTENT_KEY_DATA = "data";
    public static final int BC_LOGIN_TYPE_WECHAT = 3;
    public static final String BC_INTENT_KEY_RESULT = "result";
    public static final String BC_INTENT_KEY_CODE = "code";
    public static final String BC_INTENT_KEY_MSG = "message";
    /**
     * Any other result value, including the -1 default when the extra is missing, is ignored by
     * the receiver.
     */
    public static final int BC_LOGIN_RESULT_FAILURE = 0;
    public static final int BC_LOGIN_RESULT_SUCCESS = 1;

    /**
     * Registered in onCreate and unregistered in onDestroy, so login broadcasts are handled only
     * while this activity exists.
     */
    private LoginSuccessReceiver mLoginSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);
        mTitleBarUtil = new TitleBarUtil(this);
        // Sets the title-bar style for the starting page before the fragments are added, so it
        // matches whichever page is shown first.
        initTitlebBar(getIntent().getBooleanExtra(KEY_REGISTER, false) ? TAG_REGISTER : TAG_LOGIN);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new LoginFragment());
        mFragments.add(new PhoneRegisterFragment());
        // Both fragments go into the same container under their tags; only their visibility
        // changes later.
        ft.add(R.id.account_main_content, mFragments.get(0), TAG_LOGIN);
        ft.add(R.id.account_main_content, mFragments.get(1), TAG_REGISTER);
        // The missing extra defaults to false, so the login page is shown.
        boolean showRegister = getIntent().getBooleanExtra(KEY_REGISTER, false);
        if (showRegister) {
            ft.show(mFragments.get(1));
            ft.hide(mFragments.get(0));
        } else {
            ft.show(mFragments.get(0));
            ft.hide(mFragments.get(1));
        }

        ft.commit();

        IntentFilter intentFilter = new IntentFilter(BC_ACTION_LOGIN_RESULT);
        mLoginSuccessReceiver = new LoginSuccessReceiver();
        registerReceiver(mLoginSuccessReceiver, intentFilter);
    }

    /**
     * Updates the title bar first. Any tag that is not exactly TAG_LOGIN, including null, shows
     * the registration page.
     */
    public void showFragmentByTag(String tag) {
        initTitlebBar(tag);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (TAG_LOGIN.equals(tag)) {
            ft.show(mFragments.get(0));
            ft.hide(mFragments.get(1));
        } else {
            ft.show(mFragments.get(1));
            ft.hide(mFragments.get(0));
        }
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mLoginSuccessReceiver);
        super.onDestroy();
    }

    /**
     * Login mode uses a close icon, the page background colour and a hidden title. Every other tag
     * uses a back icon, a white background and a visible "register by phone" title.
     */
    private void initTitlebBar(String tag) {
        if (TAG_LOGIN.equals(tag)) {
            mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.close);
            mTitleBarUtil.getRootView().setBackgroundColor(
                    getResources()
                            .getColor(R.color.login_regi_page_main_bg));
            mTitleBarUtil.mTitle.setVisibility(View.INVISIBLE);
        } else {
            mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn2);
            mTitleBarUtil.getRootView().setBackgroundColor(Color.WHITE);
            mTitleBarUtil.mTitle.setVisibility(View.VISIBLE);
            mTitleBarUtil.mTitle.setTextColor(getResources()
                    .getColor(R.color.regi_page_title_text_color));
            mTitleBarUtil.setTitleText(R.string.register_by_phone);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tencent's SDK delivers its login result through this forward, so its listener is called
        // back.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        // Weibo SSO completes through authorizeCallBack. If loginByWeibo never ran, only an error
        // is logged.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else {
            Log.e("AccountActivity", "mSsoHandler is released");
        }
    }

    /**
     * QQ登录授权
     */
    public void loginByTencent() {
        // The Tencent instance is taken from the application object on first use and then kept.
        if (mTencent == null)
            mTencent = ((WoHaiApplication) getApplication()).getTencent();
        // The login call is inside this check, so a second tap while the listener exists does
        // nothing.
        if (mTencentListener == null) {
            mTencentListener = new TencentListener(this, mTencent, true);
            mTencent.login(this, "all", mTencentListener);
        }
    }

    /**
     * 微信登录授权
     */
    public void loginByWeiXin() {
        sendWxAuthRequest();
    }

    /**
     * 微信登录请求
     */
    private void sendWxAuthRequest() {
        if (mIwxapi == null) {
            mIwxapi = WXAPIFactory.createWXAPI(this, null);
        }
        // Without WeChat installed, no request is sent and only a toast is shown.
        if (WXManager.instance().isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Sends the device UUID as the state value, which WeChat returns with its auth
            // response.
            req.state = new DeviceUuidFactory(this).getDeviceUuid().toString();
            // The send result is only logged; nothing here reacts to a false value.
            final boolean success = WXManager.instance().sendReq(req);
            Log.d("tag", "sendReq success = " + success);
        } else {
            Toast.makeText(this, R.string.wechat_not_installed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微博登录
     */
    public void loginByWeibo() {
        // AuthInfo and SsoHandler are created on first use and reused for later Weibo logins.
        if (mAuthInfo == null) {
            mAuthInfo = ((WoHaiApplication) getApplication()).getAuthInfo();
        }
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(this, mAuthInfo);
        }
        // 微博授权
        mSsoHandler.authorize(new WeiboAuthListener(this, true));
    }

    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 so a broadcast without a result matches neither case.
            int result = intent.getIntExtra(BC_INTENT_KEY_RESULT, -1);
            switch (result) {
            case BC_LOGIN_RESULT_FAILURE:
                int code = intent.getIntExtra(BC_INTENT_KEY_CODE, -1);
                String msg = intent.getStringExtra(BC_INTENT_KEY_MSG);
                DialogUtil.showErrorToast(AccountActivity.this, code, msg);
                break;
            case BC_LOGIN_RESULT_SUCCESS:
                // Tells the starting activity the login succeeded before closing this screen.
                AccountActivity.this.setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }
}
