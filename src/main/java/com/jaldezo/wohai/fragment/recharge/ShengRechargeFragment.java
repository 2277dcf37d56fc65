/*
 * Amount-entry recharge screen: the user types an amount, and a text watcher keeps the coin
 * preview at amount times 10000. Pay sends an order with empty card info to the same order-create
 * endpoint the phone-card screen uses. On success the returned order id is stored with a send time
 * in an OrderStashInfo, and both objects go to RechargeActivity.getSignOrder. On failure the
 * progress dialog is closed. Unlike the card flow, no pay type or institution code is set on the
 * stash.
 */
package com.jaldezo.wohai.fragment.recharge;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.OrderStashInfo;
import com.jaldezo.wohai.model.ShengOrderInfo;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.DialogUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

public class ShengRechargeFragment extends BaseFragment{
	
	@ViewInject(R.id.recharge_sheng_amount)
	private EditText mAmount_ET;
	@ViewInject(R.id.recharge_phone_get_coin)
	private TextView mCoin_TV;

	private OrderStashInfo mOrderStashInfo;
	
	
	@Override
	public int getLayoutId() {
		return R.layout.recharge_sheng;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The amount field starts empty, so the preview starts at 0.
		String coin = String.format(getString(R.string.can_get_x_coin),0+"");
		mCoin_TV.setText(coin);
		mAmount_ET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					// Integer.valueOf needs the text to be a decimal int; e.g. "5" shows 50000
					// coins.
					int amount = Integer.valueOf(mAmount_ET.getText().toString());
					String coin = String.format(getString(R.string.can_get_x_coin), "" + amount * 10000);
					mCoin_TV.setText(coin);
				}
				else {
					// Clearing the field resets the preview to 0 rather than leaving the last
					// value.
					String coin = String.format(getString(R.string.can_get_x_coin), "0");
					mCoin_TV.setText(coin);
				}
			}
		});
	}
	
	/**
	 * 去充钱
	 * @param view 被点击的按钮
	 */
	@OnClick(R.id.recharge_pay)
	public synchronized void onPayClick(View view) {
		// 未输入金额时不下单
		if (TextUtils.isEmpty(mAmount_ET.getText())) {
			// Returning here means no dialog is shown and no request is sent.
			return;
		}
		// Parsed the same way as in the text watcher, so it needs the same decimal text.
		int amount = Integer.valueOf(mAmount_ET.getText().toString());
		long aid = ((RechargeActivity) getActivity()).getmAid();
		long uid = WoHaiApplication.getAccountInfo().getUid();
		// No card is involved, so the card-info field is empty.
		String cardInfo = "";
		ShengOrderInfo shengOrderInfo = new ShengOrderInfo(aid, uid, amount, cardInfo);
		getOrderFromService(shengOrderInfo);
	}

	
	/**
	 * 获取充值订单
	 * @param shengOrderInfo 订单
	 */
	private void getOrderFromService(final ShengOrderInfo shengOrderInfo) {
		// The progress dialog is dismissed below only in the failure and encoding-error paths.
		DialogUtil.showProgressDiaLog(getActivity());

		// A new stash per request keeps an earlier order number from leaking into this one.
		mOrderStashInfo = new OrderStashInfo();
		mOrderStashInfo.setSendTime(DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis()).toString());
		try {
			EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, "http://api.recharge.example:8022/pay/ebank/order/create",
					shengOrderInfo, new BaseHttpCallBack() {

						@Override
						public void onServiceSuccess(String content) {
							Gson gson = new Gson();
							// Only orderId from the response is used. It is copied into the stash
							// before both objects go to the activity for signing.
							ReturnResult result = gson.fromJson(content, ReturnResult.class);
							mOrderStashInfo.setOrderNo(result.getOrderId());

							((RechargeActivity)getActivity()).getSignOrder(shengOrderInfo,mOrderStashInfo);
						}

						@Override
						public void onServiceFailure(int code, String content) {

							DialogUtil.dismissProgressDialog();
						}

						@Override
						public Context getContext() {
							return getActivity();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Closes the progress dialog on the encoding error, as the failure callback does.
			DialogUtil.dismissProgressDialog();
		}
	}

	/**
	 * Response shape for order creation, filled by Gson from the orderTime and orderId keys.
	 */
	private class ReturnResult{
		String orderTime;
		String orderId;

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public ReturnResult(String orderTime, String orderId) {
			this.orderTime = orderTime;
			this.orderId = orderId;
		}
	}
}
