/*
 * Lets the user enter a new address and saves it by posting to the user-detail endpoint for the
 * current account's uid. On success the host activity gets RESULT_OK, a toast is shown and the
 * activity finishes. On failure an error toast is shown.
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

/**
 * 更新地址Fragment
 * 
 */
public class ChangeDistanceFragment extends AChangeInfoFragment
{
	/** 输入地址的EditText */
	private EditText	mInPut_ET;

	@Override
	public void onSaveClick(final View view)
	{
		// 检查新地址是否为空
		final String distance = mInPut_ET.getText().toString();
		// Empty input is ignored without feedback, and no request is sent.
		if (!"".equals(distance))
		{
			// 向服务器请求修改地址
			Account newAccount = new Account();
			// Only the address is set on the Account that goes out as the JSON body.
			newAccount.setAddress(distance);
			// The current uid fills the placeholder in the endpoint format string.
			String URL = String.format(Constants.CHANGE_USER_DETAIL_INFO,
					"" + WoHaiApplication.getAccountInfo().getUid());
			try
			{
				EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, URL, newAccount, new BaseHttpCallBack()
				{

					@Override
					public void onServiceSuccess(String result)
					{
						// RESULT_OK tells the calling activity that the address changed.
						getActivity().setResult(Activity.RESULT_OK);
						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.change_success),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}

					@Override
					public void onServiceFailure(int errorNo, String strMsg)
					{
						// Makes the save view clickable again so the user can retry.
						view.setClickable(true);
						DialogUtil.showErrorToast(getActivity(), errorNo,
								strMsg);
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
				// An encoding error from sendJson is only printed, and the user sees nothing.
				e1.printStackTrace();
			}
		}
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
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mInPut_ET = (EditText) findViewById(R.id.change_nick_et);
		// The clear button also gets a direct listener that does the same as onCleanClick.
		findViewById(R.id.change_nick_clean_btn).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mInPut_ET.setText("");
					}
				});
	}

}
