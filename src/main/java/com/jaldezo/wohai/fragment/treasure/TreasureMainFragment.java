/*
 * Hosts two child fragments in one content container and switches between them from a radio tab
 * group, showing one and hiding the other rather than replacing either. The list fragment is added
 * during init. The log fragment is created only once an account is present: either straight from
 * the tab, or after the login screen returns RESULT_OK for request code 1. Once created, both
 * fragment fields stay set, so later tab switches reuse the same instances.
 */
package com.jaldezo.wohai.fragment.treasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AccountActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TreasureMainFragment extends BaseFragment{
	
	/**
	 * Tags passed to add() so the fragment manager can find the child fragments by name.
	 */
	public static final String TAG_LIST = "treasure_list";
	public static final String TAG_HISTORY = "treasure_history";
	public static final String TAG_LOG = "treasure_log";
	
	@ViewInject(R.id.treasure_main_tab_group)
	private RadioGroup mTabGroup;
	/**
	 * Null means the fragment has not been added yet; once set, later switches call show/hide on
	 * this instance instead of adding another copy.
	 */
	private Fragment mListFragment;
	private Fragment mLogFragment;
	
	@Override
	public int getLayoutId() {
		return R.layout.treasure_main;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.treasure_main_tab_list:
					// Branches in order: with no list fragment, add it; with no log fragment,
					// there is nothing to hide, so only show; otherwise show the list and hide the
					// log in one transaction.
					if(mListFragment == null){
						mListFragment = new TreasureListMainFragment();
						getFragmentManager().beginTransaction().add(R.id.treasure_content, mListFragment, TAG_LIST).commit();
					}else if(mLogFragment == null){
						getFragmentManager().beginTransaction().show(mListFragment).commit();
					}else{
						getFragmentManager().beginTransaction().show(mListFragment).hide(mLogFragment).commit();
					}
					break;
				case R.id.treasure_main_tab_log:
					// With no account info, the log tab opens the login screen with request code 1
					// instead of switching; the switch then happens in onActivityResult.
					if(WoHaiApplication.getAccountInfo() == null){	//没登陆来登陆
						startActivityForResult(new Intent(getActivity(), AccountActivity.class), 1);
					}else{
						if(mLogFragment == null){
							mLogFragment = new TreasureLogMainFragment();
							// The list is hidden in the same transaction that adds the log
							// fragment, so only one child is visible.
							getFragmentManager().beginTransaction().add(R.id.treasure_content, mLogFragment, TAG_LOG).hide(mListFragment).commit();
						}else{
							getFragmentManager().beginTransaction().show(mLogFragment).hide(mListFragment).commit();
						}
					}
					break;
				}
			}
		});
		
		// The list tab's content is added directly at startup, without going through the listener.
		mListFragment = new TreasureListMainFragment();
		getFragmentManager().beginTransaction().add(R.id.treasure_content, mListFragment, TAG_LIST).commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for request 1 goes on to the log fragment; a cancelled login
		// leaves the current content as it is. The steps repeat the logged-in branch of the tab
		// listener.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case 1:
				if(mLogFragment == null){
					mLogFragment = new TreasureLogMainFragment();
					getFragmentManager().beginTransaction().add(R.id.treasure_content, mLogFragment, TAG_LOG).hide(mListFragment).commit();
				}else{
					getFragmentManager().beginTransaction().show(mLogFragment).hide(mListFragment).commit();
				}
				break;
			}
		}
	}
}
