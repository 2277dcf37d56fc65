/*
 * Base fragment that inflates the layout given by getLayoutId and runs xUtils injection against
 * that view. It then calls the init hook, so subclasses set up widgets that are already bound.
 * mView is only assigned in onCreateView, so findViewById here must not be used earlier.
 */
package com.jaldezo.wohai.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

public abstract class BaseFragment extends Fragment {
	
	protected View mView;
	protected LayoutInflater mLayoutInflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mLayoutInflater = inflater;
		mView = inflater.inflate(getLayoutId(), null);
		ViewUtils.inject(this, mView);
		// init runs after injection, so ViewInject fields are non-null inside it.
		init(inflater, container, savedInstanceState);
		return mView;
	}
	
	protected View findViewById(int resid){
		
		return mView.findViewById(resid);
	}
	
	/**
	 * 返回用于填充Fragment的布局
	 * @return 布局资源ID
     */
	public abstract int getLayoutId();
	
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){};
}
