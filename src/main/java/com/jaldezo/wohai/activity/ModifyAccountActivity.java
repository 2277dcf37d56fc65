/*
 * Lets the signed-in user submit a new account name and password. A click on the submit button
 * opens a progress dialog and checks both inputs. If they pass, it posts an Account holding the
 * name and an MD5 hash of the password to a URL built from the current user's uid. The server's
 * reply either stores the new credentials in the "account" preferences and closes the screen, or
 * shows an error toast. The dialog is closed when a check fails and in both server callbacks.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.StringUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

public class ModifyAccountActivity extends BaseActivity
{
    /**
     * Injected through the xUtils ViewInject annotation from the modify_account view and read only
     * when submit is clicked.
     */
    @ViewInject(R.id.modify_account)
    private EditText mAccount_ET;
    @ViewInject(R.id.modify_password)
    private EditText mPassword_ET;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_main);
    }

    @OnClick(R.id.modify_SUBMIT)
    public void onModifyClick(View v)
    {
        // The dialog opens before validation, so each outcome must close it: the else branch below
        // does so for failed checks and the network callbacks do so after a request.
        DialogUtil.showProgressDiaLog(this);
        String userName = mAccount_ET.getText().toString();
        int state_name = StringUtil.checkAccount(userName);
        String password = mPassword_ET.getText().toString();
        // The password goes through the same checkAccount rule as the name, and both results must
        // be -1 to send.
        int state_pwd = StringUtil.checkAccount(password);
        // -1 means the input passed the check
        if (state_name == -1 && state_pwd == -1)
        {
            Account account = new Account();
            account.setUserName(userName);
            // Only the MD5 hash is put in the request, and the same hashed value is later written
            // to preferences, so the plain password is not kept.
            account.setUserPassword(PublicUtils.md5(password));
            modifyUserInfo(account);
        }
        else
        {
            DialogUtil.dismissProgressDialog();
        }
    }

    private void modifyUserInfo(final Account account)
    {
        // The uid of the current account is formatted into the CHANGE_USER_INFO template, so
        // getAccountInfo() must be non-null when submit is clicked.
        String url = String.format(Constants.CHANGE_USER_INFO, "" + WoHaiApplication.getAccountInfo().getUid());
        try
        {
            EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, url, account, new BaseHttpCallBack()
            {
                @Override
                public Context getContext()
                {
                    return ModifyAccountActivity.this;
                }

                @Override
                public void onServiceSuccess(String result)
                {

                    String toast = getString(R.string.change_success);
                    Toast.makeText(ModifyAccountActivity.this, toast, Toast.LENGTH_SHORT).show();
                    // 修改sharepreference中的账号以及密码
                    SharedPreferences sharedPreferences = getSharedPreferences("account", Context.MODE_PRIVATE);
                    // The captured account still holds the hashed password, so later reads of the
                    // "password" key get the hash; commit writes synchronously before the screen
                    // finishes.
                    sharedPreferences.edit().putBoolean("", false).putString("account", account.getUserName()).putString("password", account.getUserPassword()).commit();
                    DialogUtil.dismissProgressDialog();
                    finish();
                }

                @Override
                public void onServiceFailure(int errorCode, String errorMessage)
                {
                    DialogUtil.showErrorToast(ModifyAccountActivity.this, errorCode, errorMessage);
                    DialogUtil.dismissProgressDialog();
                }
            });
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
}
