/*
 * Hosts the four log tabs, a sliding tab strip above a ViewPager. The titles and fragment classes
 * are handed to a FragmentViewPagerAdapter, and the tab strip is then bound to the pager.
 */
package com.jaldezo.wohai.fragment.treasure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseFragment;
import com.library.yang.eliyet.eliyetyanglibrary.adapter.FragmentViewPagerAdapter;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 
* @ClassName: TreasureLogMainFragment
* @Description: 明细记录主页
*
 */
public class TreasureLogMainFragment extends BaseFragment {
	
	@ViewInject(R.id.treasure_log_main_tab_group)
	private SlidingTabLayout mSlidingTabLayout;
	@ViewInject(R.id.treasure_log_main_vg)
	private ViewPager mViewPager;
	private FragmentViewPagerAdapter mViewPagerAdapter;
	
	@Override
	public int getLayoutId() {
		return R.layout.treasure_log_main;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The titles pair by index with the classes below, so reordering one array means
		// reordering the other.
		String[] tabTitles = { "全部", "未揭晓", "已揭晓", "中奖记录" };
		@SuppressWarnings("unchecked")
		Class<Fragment>[] classes = new Class[] {TreasureLogAllFragment.class, TreasureLogDoingFragment.class, TreasureLogDoneFragment.class, TreasureLogWinFragment.class};
		mViewPagerAdapter = new FragmentViewPagerAdapter(getFragmentManager(), tabTitles, classes, mSlidingTabLayout);
		
		mViewPager.setAdapter(mViewPagerAdapter);
        mSlidingTabLayout.setCustomTabView(R.layout.room_tab_layout, R.id.room_tab_layout_title);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_pink));
        // Bound last, once the pager has its adapter and the tab view and indicator color are set.
        mSlidingTabLayout.setViewPager(mViewPager);
	}

}
