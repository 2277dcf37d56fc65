package com.jaldezo.wohai.fragment.recharge;

import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.RechargeActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 充值方式：网银充值、充值卡充值
 */
public class RechargeMainFragment extends BaseFragment{

	@Override
	public int getLayoutId() {
		return R.layout.recharge_main;
	}

	/**
	 * The host activity must be RechargeActivity, or the cast throws. Each tap creates a new
	 * fragment with its title string.
	 */
	@OnClick(R.id.recharge_main_sheng)
	public void onShengClick(View view) {
		((RechargeActivity) getActivity()).showFragment(new ShengRechargeFragment(), getString(R.string.recharge_sheng));
	}

	@OnClick(R.id.recharge_main_phone)
	public void onPhoneClick(View view) {
		((RechargeActivity) getActivity()).showFragment(new PhoneCardRecharge(), getString(R.string.recharge_phone));
	}
}
