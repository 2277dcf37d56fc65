/*
 * Manages a region tab and its dropdown popup: the constructor finds a radio button and a check
 * box in the given root view, labels the radio button "全部", and disables the check box. Each
 * change of the check box's checked state runs onPressBack, which creates the popup on first use
 * and then either shows it below the tab or dismisses it. The radio button is kept checked in step
 * with the check box.
 */
package com.jaldezo.wohai.module;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.utils.PublicUtils;

public class RegionPopModule {

	private MainActivity mActivity;
	private LayoutInflater mInflater;	/* 用于创建 region选择菜单 */
	private View mRootView;/* 存放该module 的地方 */
	
	/**
	 * Screen size in pixels, read once in the constructor through the deprecated Display getters.
	 */
	private final int displayWidth, displayHeight;
	private PopupWindow popupWindow;
	
	/** 地区选择底 */
	private RadioButton mRegionTab_RB;
	/** 地区选择 */
	private CheckBox mRegionTabGroup;
	
	
	
	public CheckBox getmRegionTabGroup(){
		return mRegionTabGroup;
	}
	
	/**
	 * 构造函数
	 * @param mActivity
	 * @param inflater
	 * @param rootView
	 */
	public RegionPopModule(MainActivity mActivity, LayoutInflater inflater, View rootView) {
		this.mActivity = mActivity;
		this.mInflater = inflater;
		this.mRootView= rootView;
		
		@SuppressWarnings("deprecation")
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int heght = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		displayWidth = width;
		displayHeight = heght;
		init();
	}
	
	private void init() {
		mRegionTab_RB = (RadioButton) mRootView.findViewById(R.id.radio_btn);
		mRegionTabGroup = (CheckBox) mRootView.findViewById(R.id.check_box);
		mRegionTab_RB.setText("全部");
		// The check box starts disabled; callers reach it through getmRegionTabGroup().
		mRegionTabGroup.setEnabled(false);
		mRegionTabGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Setting a CompoundButton to the state it already has does not notify listeners,
				// so the setChecked calls inside onPressBack do not recurse here.
				onPressBack(buttonView);
			}
		});
	}
	
	/**
	 * 切换地区选择弹窗，返回 true 代表关闭了弹窗
	 */
	private boolean onPressBack(View view) {
		boolean result = false;
		if (popupWindow == null) {
			/* popupWindow 所填充的内容 */
			View popView  = mInflater.inflate(R.layout.popwin_region_content, null, false);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			// Not focusable, so key and touch input outside the popup still go to the activity
			// window.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
		}
		// The tab's own state decides: a tap on the tab while the popup is open first dismisses it
		// as an outside touch, and then unchecks the tab, which must not open it again.
		if (popupWindow != null && !mRegionTabGroup.isChecked()) {
			popupWindow.dismiss();
			result = true;
			mRegionTabGroup.setChecked(false);
			mRegionTab_RB.setChecked(false);
		} else {
			// The popup drops 5 dp below the tab, converted to pixels for this screen.
			popupWindow.showAsDropDown(view, 0, PublicUtils.Dp2Px(mActivity,5));
			mRegionTabGroup.setChecked(true);
			mRegionTab_RB.setChecked(true);
		}
		// True only when the popup was dismissed; the checked-change listener ignores the value.
		return result;
	}
}
