/*
 * Phone-card recharge screen: the user picks a carrier and a face value from list dialogs, types
 * the card number and password, then pays. Pay builds a ShengOrderInfo from the account uid, the
 * activity's aid, the chosen amount and the card fields, and posts it as JSON to the order-create
 * endpoint. On success the returned order id goes into an OrderStashInfo with the pay type,
 * carrier code and send time, and both objects go to RechargeActivity.getSignOrder. On failure the
 * progress dialog is closed. The host activity must be a RechargeActivity.
 */
package com.jaldezo.wohai.fragment.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.jaldezo.wohai.model.OrderBaseInfo;
import com.jaldezo.wohai.model.OrderStashInfo;
import com.jaldezo.wohai.model.ShengOrderInfo;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.DialogUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

public class PhoneCardRecharge extends BaseFragment{
	
	/**
	 * mCards and mCardType are parallel arrays sharing mCurCardIndex, so index 2 shows the third
	 * label and sends "CT".
	 */
	private String[] mCards = {"移动","联通","电信"};
	/**
	 * Face values kept as strings so the dialog can list them directly; they are parsed to int
	 * wherever an amount is needed.
	 */
	private String[] mMoneys = {"10","20","30","50","100"};
	private int[] mCardNumbers = {75,76,77};
	private String[] mCardType = {"CM","UC","CT"};
	private int mCurCardIndex = 0;    //当前选择
	private int mCurMoneyIndex = 0;
	
	@ViewInject(R.id.recharge_phone_card)
	private TextView mCard_TV;
	@ViewInject(R.id.recharge_phone_par)
	private TextView mMoney_TV;    //面值
	@ViewInject(R.id.recharge_phone_get_coin)
	private TextView mCoin_TV;
	@ViewInject(R.id.recharge_phone_number)
	private EditText mNumber_ET;
	@ViewInject(R.id.recharge_phone_pwd)
	private EditText mPassword_ET;
	
	private AlertDialog mCardDialog;
	private AlertDialog mMoneyDialog;
	private OrderStashInfo mOrderStashInfo;
	private OrderBaseInfo mOrderBaseInfo;

	@Override
	public int getLayoutId() {
		return R.layout.recharge_phone;
	}
	
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCard_TV.setText(mCards[mCurCardIndex]);
		mMoney_TV.setText(mMoneys[mCurMoneyIndex]);
		// Coins are the face value times 10000, so the default "10" shows 100000.
		int money = Integer.valueOf(mMoneys[mCurMoneyIndex]);
		String coin = String.format(getString(R.string.can_get_x_coin),""+(money*10000));
		mCoin_TV.setText(coin);
		mOrderStashInfo = new OrderStashInfo();
	}
	
	@OnClick(R.id.recharge_phone_select_card)
	public void onCardClick(View view){
		// Dialogs are built once on first click and reused; the listener stores the picked
		// position, which is always a valid index into the parallel arrays.
		if (mCardDialog==null) {
			mCardDialog = new AlertDialog.Builder(getActivity()).setItems(mCards, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int index)
				{
					mCurCardIndex = index;
					mCard_TV.setText(mCards[mCurCardIndex]);
				}
			}).create();
		}
		mCardDialog.show();
	}
	
	@OnClick(R.id.recharge_phone_select_par)
	public void onMoneyClick(View view){
		if (mMoneyDialog==null) {
			mMoneyDialog = new AlertDialog.Builder(getActivity()).setItems(mMoneys, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int index)
				{
					// Recomputes the coin preview with the same value times 10000 rule as init,
					// e.g. picking "50" shows 500000.
					mCurMoneyIndex = index;
					mMoney_TV.setText(mMoneys[mCurMoneyIndex]);
					int money = Integer.valueOf(mMoneys[mCurMoneyIndex]);
					String coin = String.format(getString(R.string.can_get_x_coin),""+(money*10000));
					mCoin_TV.setText(coin);
				}
			}).create();
		}
		mMoneyDialog.show();
	}
	
	/**
	 * 去充钱
	 * @param view 被点击的按钮
     */
	@OnClick(R.id.recharge_pay)
	public synchronized void onPayClick(View view){
		// getAccountInfo() must return non-null here, or this throws NullPointerException.
		long uid = WoHaiApplication.getAccountInfo().getUid();
		int amount = Integer.valueOf(mMoneys[mCurMoneyIndex]);
		// The cast requires the host to be a RechargeActivity.
		long aid = ((RechargeActivity)getActivity()).getmAid();
		// Editables concatenate via toString, so number "123" and password "456" give "123,456";
		// empty fields give ",".
		String cardInfo = mNumber_ET.getText() + "," + mPassword_ET.getText();
		ShengOrderInfo shengOrderInfo = new ShengOrderInfo(aid,uid,amount,cardInfo);
		getOrderFromService(shengOrderInfo);
	}
	
	/**
	 * 获取充值订单
	 * @param shengOrderInfo 订单
     */
	private void getOrderFromService(final ShengOrderInfo shengOrderInfo) {
		// The progress dialog stays up across the request and is dismissed below in the failure
		// and encoding-error paths.
		DialogUtil.showProgressDiaLog(getActivity());
	
		// A fresh stash is made per request so no order number from an earlier attempt is carried
		// over.
		mOrderStashInfo = new OrderStashInfo();
		mOrderStashInfo.setPayType("PT005");
		// The carrier code comes from the current card index, e.g. index 0 gives "CM".
		mOrderStashInfo.setInstCode(mCardType[mCurCardIndex]);
		// Local time as 14 digits, year through seconds.
		mOrderStashInfo.setSendTime(DateFormat.format("yyyyMMddHHmmss",System.currentTimeMillis()).toString());
		try {
			EliyetNetXUtil.getInstance().sendJson(HttpRequest.HttpMethod.POST, "http://api.recharge.example:8022/pay/ebank/order/create",
					shengOrderInfo, new BaseHttpCallBack() {

				@Override
				public void onServiceSuccess(String content) {
					Gson gson = new Gson();
					ReturnResult result = gson.fromJson(content, ReturnResult.class);
					// Gson fills ReturnResult by field name; only orderId is used. It becomes the
					// stash's order number before both objects go to the activity for signing.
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
			// Closes the progress dialog on the encoding error, as the failure callback does.
			e.printStackTrace();
			DialogUtil.dismissProgressDialog();
		}
	}
	
	/**
	 * Shape of the order-create response; Gson sets orderTime and orderId from the matching JSON
	 * keys.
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
