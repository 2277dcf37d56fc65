package com.library.yang.eliyet.eliyetyanglibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.TextView;

import com.library.yang.eliyet.eliyetyanglibrary.watched.Titles;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;

import java.util.Observable;
import java.util.Observer;

/**
 * Pages of fragments with titles; the fragments are given, or made from their classes on first
 * use. Changing a title renames its tab in the given tab strip.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter implements Observer {
	private Titles mTitles;
	private Fragment[] mFragments;
	/**
	 * Null when the fragments were given directly.
	 */
	private Class<Fragment>[] mFragmentClasses;
	private SlidingTabLayout mSlidingTabLayout;

	public FragmentViewPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments,
			SlidingTabLayout slidingTabLayout) {
		super(fm);
		mFragments = fragments;
		init(titles, slidingTabLayout);
	}

	public FragmentViewPagerAdapter(FragmentManager fm, String[] titles, Class<Fragment>[] classes,
			SlidingTabLayout slidingTabLayout) {
		super(fm);
		mFragmentClasses = classes;
		// Filled lazily by getItem.
		mFragments = new Fragment[classes.length];
		init(titles, slidingTabLayout);
	}

	private void init(String[] titles, SlidingTabLayout slidingTabLayout) {
		mSlidingTabLayout = slidingTabLayout;
		mTitles = new Titles(titles);
		mTitles.addObserver(this);
	}

	public void setTitleByIndex(String title, int index) {
		mTitles.setTitleByIndex(title, index);
	}

	@Override
	public Fragment getItem(int position) {
		// With the constructor that takes fragments, every entry must be non-null, because there
		// are no classes to make one from. A class needs a public no-argument constructor, and a
		// failure is rethrown unchecked.
		if (mFragments[position] == null) {
			try {
				mFragments[position] = mFragmentClasses[position].newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return mFragments[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.getTitleByIndex(position);
	}

	@Override
	public int getCount() {
		// The page count comes from the fragments. The titles need at least as many entries.
		return mFragments.length;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The Integer index sent by Titles.setTitleByIndex.
		int position = (Integer) data;
		// Without a tab strip or such a tab, only the adapter's title changes.
		TextView view = mSlidingTabLayout == null ? null : mSlidingTabLayout.getTabTitleViewByPosition(position);
		if (view != null) {
			view.setText(mTitles.getTitleByIndex(position));
		}
	}
}
