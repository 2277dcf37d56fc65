/*
 * Hosts one editing fragment picked by the "requestCode" extra: 1 for nickname, 2 for distance. It
 * sits under a title bar with back and save buttons. Save is forwarded to the fragment's
 * onSaveClick. Back returns RESULT_CANCELED and finishes.
 */
package com.jaldezo.wohai.activity;

import android.os.Bundle;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.fragment.change_info.AChangeInfoFragment;
import com.jaldezo.wohai.fragment.change_info.ChangeDistanceFragment;
import com.jaldezo.wohai.fragment.change_info.ChangeNickFragment;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class ChangeInfoMainActivity extends BaseActivity {
	private TitleBarUtil mTitleBarUtil;
	private AChangeInfoFragment mAChangeInfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_info_main);
		mTitleBarUtil = new TitleBarUtil(this);
		mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
		mTitleBarUtil.mRight_BTN.setImageResource(R.drawable.save_btn);
		mTitleBarUtil.mRight_BTN.setVisibility(View.VISIBLE);
		// Generic title, replaced in each case below along with the matching fragment.
		String title = getString(R.string.change_info);
		int requestCode = getIntent().getIntExtra("requestCode", 0);
		switch (requestCode) {
		case 1:
			title = getString(R.string.change_nick);
			mAChangeInfoFragment = new ChangeNickFragment();
			break;
		case 2:
			title = getString(R.string.change_distance);
			mAChangeInfoFragment = new ChangeDistanceFragment();
			break;
		}
		mTitleBarUtil.mTitle.setText(title);
		mTitleBarUtil.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// The fragment decides what saving does and receives the save button itself.
				mAChangeInfoFragment
						.onSaveClick(mTitleBarUtil.mRight_BTN);
			}
		});
		mTitleBarUtil.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Added only after the title bar listeners are wired, into the change_info_main_content
		// container.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.change_info_main_content, mAChangeInfoFragment)
				.show(mAChangeInfoFragment).commit();
	}
}
