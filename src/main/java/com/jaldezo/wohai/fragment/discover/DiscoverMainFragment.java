/*
 * Shows three user lists in swipeable tabs: ranking, nearby and active, in that order. Init looks
 * up the pager and the tab strip in the inflated view. It builds the fragments and their titles as
 * parallel arrays and hands both to one adapter. It binds the tab strip to the pager last.
 */
package com.jaldezo.wohai.fragment.discover;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseFragment;
import com.library.yang.eliyet.eliyetyanglibrary.adapter.FragmentViewPagerAdapter;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;

public class DiscoverMainFragment extends BaseFragment {


    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private Fragment[] mFragments;
    private FragmentViewPagerAdapter mFragmentViewPagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager=(ViewPager)mView.findViewById(R.id.fragment_discover_content);
        mSlidingTabLayout=(SlidingTabLayout)mView.findViewById(R.id.fragment_discover_title_group);
        mFragments = new Fragment[]{
                new DiscoverRankingFragment(),
                new DiscoverNearFragment(),
                new DiscoverActiveFragment()};
        // Titles are matched to mFragments by index, so both arrays must keep the same order and
        // length.
        String[] titles=new String[]{"排行","附近","活跃"};
        mFragmentViewPagerAdapter=new FragmentViewPagerAdapter(getFragmentManager(),titles,mFragments,mSlidingTabLayout);
        mViewPager.setAdapter(mFragmentViewPagerAdapter);
        mSlidingTabLayout.setCustomTabView(R.layout.home_title_tab, R.id.home_title_tab_tv);
        mSlidingTabLayout.setCustomTabBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.top_arrow));
        // Called last, once the pager has its adapter and the tab layout and arrow bitmap are set.
        mSlidingTabLayout.setViewPager(mViewPager);
    }
}
