/*
 * Lets the user enter a new nickname and saves it by posting to the user-info endpoint for the
 * current account's uid. The save view is disabled while a request is pending, and mHttpHandler
 * holds only the latest request. On success the nickname is also stored in the application's
 * account info, and the activity gets RESULT_OK and finishes. On failure the view is enabled again
 * and an error toast is shown.
 */
package com.jaldezo.wohai.fragment.change_info;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

/**
 * 更新昵称Fragment
 * 
 */
public class ChangeNickFragment extends AChangeInfoFragment
{
    /** 输入昵称的EditText */
    private EditText mInPut_ET;
    /** 正在进行的请求 */
    private HttpHandler mHttpHandler;

    @Override
    public void onSaveClick(final View view)
    {
        // Disabling the view stops repeated taps from sending duplicate requests while one is
        // pending.
        view.setClickable(false);
        // 检查新昵称是否为空
        final String newNick = mInPut_ET.getText().toString();
        if (!"".equals(newNick))
        {
            // 向服务器请求修改昵称
            Account newAccount = new Account();
            newAccount.setNickName(newNick);
            String URL = String.format(Constants.CHANGE_USER_INFO,
                    "" + WoHaiApplication.getAccountInfo().getUid());
            try
            {
                // Cancels a request that is still pending, so only the newest save can complete.
                if (mHttpHandler != null)
                    mHttpHandler.cancel();
                mHttpHandler = EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, URL,
                        newAccount, new BaseHttpCallBack()
                        {

                            @Override
                            public void onServiceSuccess(String result)
                            {
                                // 存储新昵称
                                WoHaiApplication.getAccountInfo().setNickName(newNick);

                                getActivity().setResult(Activity.RESULT_OK);
                                String message = getActivity()
                                        .getString(R.string.change_success);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                getActivity().finish();
                            }

                            @Override
                            public void onServiceFailure(int errorNo, String strMsg)
                            {
                                // Enabling the view again lets the user retry after a failed
                                // request.
                                view.setClickable(true);
                                DialogUtil.showErrorToast(getActivity(), errorNo, strMsg);
                            }

                            @Override
                            public Context getContext()
                            {
                                return getActivity();
                            }
                        });

            }
            catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();
            }
        }
        else
        {
            // Empty input sends nothing, so the view is enabled again at once.
            view.setClickable(true);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancelling here keeps the callbacks, which call getActivity(), from running after the
        // fragment is destroyed.
        if (mHttpHandler != null)
        {
            mHttpHandler.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.change_nick_clean_btn)
    public void onCleanClick(View view)
    {
        mInPut_ET.setText("");
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.change_info_edit;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInPut_ET = (EditText) findViewById(R.id.change_nick_et);
        // The clear button also gets a direct listener with the same effect as onCleanClick.
        findViewById(R.id.change_nick_clean_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mInPut_ET.setText("");
            }
        });
    }

}
