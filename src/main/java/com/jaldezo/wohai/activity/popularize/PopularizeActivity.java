/*
 * Shows a screen with a title bar and two swipeable tabs: one fragment lists anchors and one lists
 * users. A shared adapter joins them to a sliding tab strip. onCreate inflates the layout before
 * init looks up its views, and changeTabTitle later renames a tab through the same adapter.
 */
package com.jaldezo.wohai.activity.popularize;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.fragment.popularize.MyPopularizeAnchor;
import com.jaldezo.wohai.fragment.popularize.MyPopularizeUser;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.library.yang.eliyet.eliyetyanglibrary.adapter.FragmentViewPagerAdapter;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

public class PopularizeActivity extends BaseActivity
{
	private TitleBarUtil mTitleBarUtil;
	
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private FragmentViewPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popularize_main);
		
		// init must run after setContentView, because it finds the pager and the tab strip in that
		// layout.
		init();
	}

	private void init() 
	{
		mTitleBarUtil = new TitleBarUtil(this);
		mTitleBarUtil.setTitleText(R.string.my_popularize);
		
		mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
		mTitleBarUtil.mLeft_BTN.setVisibility(View.VISIBLE);
		
		mViewPager = (ViewPager)findViewById(R.id.popularize_main_vg);
		mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.popularize_main_tab_group);
		
		// Titles pair with fragments by position: index 0 is the anchor tab and index 1 the user
		// tab, so both arrays must keep the same length.
		String[] sTitls = { "我推广的主播", "我推广的用户" };
		Fragment[] mFragments = { new MyPopularizeAnchor(), new MyPopularizeUser() };
		
		mAdapter = new FragmentViewPagerAdapter(this.getSupportFragmentManager(), 
												sTitls, 
												mFragments, 
												mSlidingTabLayout);
		mViewPager.setAdapter(mAdapter);
		mSlidingTabLayout.setCustomTabView(R.layout.popularize_tab, R.id.popularize_tab_text);
		mSlidingTabLayout.setCustomTabBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.top_arrow));
		
		mSlidingTabLayout.setViewPager(mViewPager);
	}

	/**
	 * 根据下标改变对应Tab的标题
	 * @param title
	 * @param index
	 */
	public void changeTabTitle(String title, int index)
	{
		// The index follows the order of the titles given to the adapter in init, so 0 renames the
		// anchor tab and 1 renames the user tab.
		mAdapter.setTitleByIndex(title, index);
	}
}
