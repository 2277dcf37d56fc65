package com.jaldezo.wohai.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.fragment.NotLoginUserFragment;
import com.jaldezo.wohai.fragment.UserCenterFragment;
import com.jaldezo.wohai.fragment.WohaiFragment;
import com.jaldezo.wohai.fragment.discover.DiscoverMainFragment;
import com.jaldezo.wohai.fragment.treasure.TreasureMainFragment;
import com.jaldezo.wohai.listener.nav.NavCenterClickListener;
import com.jaldezo.wohai.listener.nav.UIRefresh;
import com.jaldezo.wohai.receiver.TreasureWinReceiver;
import com.jaldezo.wohai.utils.Constants;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 主界面：底部四个标签（我嗨、发现、夺宝、我的），主播显示中间的接单按钮。
 */
public class MainActivity extends BaseActivity implements UIRefresh {

	/**
	 * Index of the "me" tab in both mFragments and mTabIds.
	 */
	private static final int INDEX_ME = 3;

	@ViewInject(R.id.main_nav_center)
	private ImageView mNavCenter_IV;

	/**
	 * Pages are created on first visit. Indices match mTabIds.
	 */
	private Fragment[] mFragments = new Fragment[4];
	private int[] mTabIds = { R.id.main_tab_home, R.id.main_tab_discover, R.id.main_tab_treasure, R.id.main_tab_me };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (WoHaiApplication.getAccountInfo() == null) {
			getWoHaiApplication().bindService();
		}
		mNavCenter_IV.setOnClickListener(new NavCenterClickListener(this, this));
		registerReceiver(new TreasureWinReceiver(findViewById(R.id.main_content)), new IntentFilter(Constants.ACTION_BR_TREASURE_WIN));
		setChioceItem(0);
	}

	@OnClick({ R.id.main_tab_home, R.id.main_tab_discover, R.id.main_tab_treasure, R.id.main_tab_me })
	private void onTabClick(View view) {
		// Maps the clicked view id to its tab index.
		for (int i = 0; i < mTabIds.length; i++) {
			if (mTabIds[i] == view.getId()) {
				setChioceItem(i);
			}
		}
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 0:
			return new WohaiFragment();
		case 1:
			return new DiscoverMainFragment();
		case 2:
			return new TreasureMainFragment();
		case INDEX_ME:
			return WoHaiApplication.getAccountInfo() != null ? new UserCenterFragment() : new NotLoginUserFragment();
		default:
			return null;
		}
	}

	/**
	 * 切换到第 index 个标签；切到“我的”时按登录状态重新选择页面。
	 */
	public void setChioceItem(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The "me" page depends on login state. If the cached page is not the class the current
		// state would create, it is removed and built again. A throwaway fragment is created only
		// for this class check.
		if (index == INDEX_ME && mFragments[INDEX_ME] != null
				&& mFragments[INDEX_ME].getClass() != createFragment(INDEX_ME).getClass()) {
			ft.remove(mFragments[INDEX_ME]);
			mFragments[INDEX_ME] = null;
		}
		if (mFragments[index] == null) {
			mFragments[index] = createFragment(index);
			// An unknown index returns before commit, so nothing changes.
			if (mFragments[index] == null) {
				return;
			}
			ft.add(R.id.main_content, mFragments[index]);
		}
		// Hides every other page and marks only the chosen tab as selected. This relies on mTabIds
		// and mFragments both having 4 entries.
		for (int i = 0; i < mFragments.length; i++) {
			if (mFragments[i] != null && i != index) {
				ft.hide(mFragments[i]);
			}
			((TextView) findViewById(mTabIds[i])).setSelected(i == index);
		}
		ft.show(mFragments[index]);
		ft.commit();
		// The centre button shows only for a signed-in account of user type 2.
		mNavCenter_IV.setVisibility(WoHaiApplication.getAccountInfo() != null
				&& WoHaiApplication.getAccountInfo().getUserType() == 2 ? View.VISIBLE : View.GONE);
		freshUi(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For these codes, a signed-in page handles the result itself. Otherwise a RESULT_OK
		// reopens the "me" tab, which swaps in the signed-in page once an account exists.
		if (requestCode == 1 || requestCode == 2 || requestCode == 4) {
			if (mFragments[INDEX_ME] instanceof UserCenterFragment) {
				mFragments[INDEX_ME].onActivityResult(requestCode, resultCode, data);
			} else if (resultCode == RESULT_OK) {
				setChioceItem(INDEX_ME);
			}
		}
	}

	@Override
	public void freshUi(int causeId) {
		// "hung_up" counts as true until it has been stored.
		mNavCenter_IV.setSelected(getSharedPreferences("account", MODE_PRIVATE).getBoolean("hung_up", true));
	}

	@Override
	public boolean canRefresh() {
		return !isFinishing();
	}

	@Override
	public int[] getCauseId() {
		// This screen only reacts to cause id 0.
		return new int[] { 0 };
	}
}
