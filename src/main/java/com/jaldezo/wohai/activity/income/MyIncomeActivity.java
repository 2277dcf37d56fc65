/*
 * Shows the current user's income figures. onCreate binds five TextViews first and then sends a
 * GET request with the account's uid. On success the reply is parsed into an Income, kept in
 * mIncome and written into those views. On failure an error toast is shown and the views keep
 * their layout text.
 */
package com.jaldezo.wohai.activity.income;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Income;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;

import org.json.JSONException;

public class MyIncomeActivity extends BaseActivity {

	private TextView mTotalIncome;
	private TextView mPrivateIncome;
	private TextView mUserIncome;
	private TextView mAnchorIncome;
	private TextView mWithdrawNumber;
	
	private Income mIncome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_income_main);
		// Views must be bound before the request is sent, because the success callback writes
		// straight into them.
		initView();
		requestIncome();
	}
	
	private void initView() {
		TitleBarUtil titleBarUtil = new TitleBarUtil(this);
		titleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
		titleBarUtil.setTitleText(R.string.my_income);
		mTotalIncome = (TextView) findViewById(R.id.my_income_main_total);
		mPrivateIncome = (TextView) findViewById(R.id.my_income_main_private);
		mAnchorIncome = (TextView) findViewById(R.id.my_income_main_anchor);
		mUserIncome = (TextView) findViewById(R.id.my_income_main_user);
		mWithdrawNumber = (TextView) findViewById(R.id.my_income_main_withdraw_number);
				
	}
	
	private void requestIncome() {
		String subURL = "/pop/get/income";
		// For uid 42 this yields Constants.getBaseUrl(false) followed by "/pop/get/income?uid=42";
		// the uid travels in the query string, so the params argument below is null.
		String url = Constants.getBaseUrl(false) + subURL + "?uid=" + WoHaiApplication.getAccountInfo().getUid();
		EliyetNetXUtil.getInstance().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
			
			@Override
			public void onServiceSuccess(String result) throws JSONException {
				Gson gson = PublicUtils.getGson();
				mIncome = gson.fromJson(result, Income.class);
				initUi(mIncome);
			}
			
			@Override
			public void onServiceFailure(int statusCode, String content) {
				DialogUtil.showErrorToast(MyIncomeActivity.this, statusCode, content);		
			}
			
			@Override
			public Context getContext() {
				return null;
			}	
		});				
	}
	
	private void initUi(Income income) {
		// String.valueOf makes setText receive text; a bare int passed to setText would be treated
		// as a string resource id instead.
		mTotalIncome.setText(String.valueOf(income.getTotalIncome()));
		mPrivateIncome.setText(String.valueOf(income.getPrivateLiveIncome()));
		mAnchorIncome.setText(String.valueOf(income.getAnchorIncome()));
		mUserIncome.setText(String.valueOf(income.getUserIncome()));
		mWithdrawNumber.setText(String.valueOf(income.getWithdraw()));
	}
	
}
