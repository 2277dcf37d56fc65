package com.jaldezo.wohai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages over a fixed array of fragments.
 */
public class DefaultFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Page position indexes this array directly, and its length is the page count.
	 */
	private Fragment[] mFragments;

	public DefaultFragmentAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The same fragment instance is returned for a position on every call.
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}
}
