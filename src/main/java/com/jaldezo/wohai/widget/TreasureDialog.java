package com.jaldezo.wohai.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jaldezo.wohai.R;

/**
 * Hidden wrapper view for the treasure popup layout; the inflated view is attached to the given
 * parent at construction and stays GONE until shown.
 */
public class TreasureDialog {

	
	private final LayoutInflater mLayoutInflater;

	private final RelativeLayout mParentView;

	//我的积分
	private  long mCanUsePoint = 0L;
	
	private  int mTreasureId = 0;
	
	private View mContentView;
	
	
	private View.OnClickListener mThisTimeListener;
	
	
	private View.OnClickListener mPassTimeListener;
	
	private View.OnClickListener mJoinListener;


	public TreasureDialog(int treasureIndex , long myTreasure,LayoutInflater layoutInflater, RelativeLayout parentView) {
		
		this.mTreasureId = treasureIndex;
		this.mCanUsePoint = myTreasure;
		this.mLayoutInflater = layoutInflater;
		this.mParentView = parentView;
		
		// mContentView is always null at this point, so every new instance inflates and adds one
		// more view to the parent.
		if (null == mContentView) {
			//初始化弹框
			mContentView = layoutInflater.inflate(R.layout.select_popupwindow, null);
			// Hidden before being attached so the parent never draws it until shown.
			mContentView.setVisibility(View.GONE);
			mParentView.addView(mContentView);	
		}
	}
	
	
	public void setThisTimeListener(View.OnClickListener listener) {
		this.mThisTimeListener = listener;
	}
	
	public void setPassTimeListener(View.OnClickListener listener) {
		this.mPassTimeListener = listener;
	}
	
	public void setJoinListener(View.OnClickListener listener) {
		this.mJoinListener = listener;
	}
	
}
