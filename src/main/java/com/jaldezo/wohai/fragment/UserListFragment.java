/*
 * Builds a discovery page with three swipeable tabs (near, active, rich) and a drop-down filter
 * bar. onAttach stores the host as MainActivity, and init uses that reference to build the region
 * pop-up module, the tab pager and the filter. The page listener colors the selected tab title
 * pink and the other two black. It also enables the region tab group on the second and third tabs
 * and disables it on the first. Picking a filter entry stores its code as mRegionId, closes the
 * drop-down, updates the tab title and passes the text to requestDataFromNet.
 */
package com.jaldezo.wohai.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.fragment.discover.DiscoverActiveFragment;
import com.jaldezo.wohai.fragment.discover.DiscoverNearFragment;
import com.jaldezo.wohai.fragment.discover.DiscoverRankingFragment;
import com.jaldezo.wohai.module.RegionPopModule;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.widget.search.ExpandTabView;
import com.jaldezo.wohai.widget.search.ViewLeft;
import com.library.yang.eliyet.eliyetyanglibrary.watched.Titles;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class UserListFragment extends BaseFragment {

    @ViewInject(R.id.userlist_home_group)
    private ViewPager mViewPager;
    @ViewInject(R.id.userlist_home_region_tab_group)
    private View mRegionRootView;
    @ViewInject(R.id.userlist_home_layout_tab_group)
    private SlidingTabLayout mSlidingTabGroup;

    /**
     * Tab titles in pager order. checkTitles pads them when there are fewer titles than fragments.
     */
    private String[] titlesArr = new String[]{"附近", "活跃", "富豪"};

    private Fragment[] mFragments;//3个tab页面
    private DiscoverNearFragment mNearFragment;
    private DiscoverActiveFragment mActiveFragment;

    private DiscoverRankingFragment mRichFragment;

    private FragmentViewPagerAdapter mFragmentViewPagerAdapter;

    private MainActivity mActivity;
    //区域弹出框
    private RegionPopModule mRegionPopModule;

    private ViewLeft viewLeft;

    /**
     * The two lists run in parallel: index i holds a filter panel and its tab label, and
     * getPositon finds a panel's index in the first list.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();
    private ArrayList<String> mTextArray = new ArrayList<>();

    /**
     * 地区id
     */
    int mRegionId;
    /**
     * 标签id
     */
    int mTagId;


    // 筛选列表
    @ViewInject(R.id.expandtab_view)
    private ExpandTabView expandTabView;
    private String TAG = "UserListFragment";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_userlist_home;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.init runs first; then the region module, the tabs and the filter are built, and
        // all three use the mActivity set in onAttach.
        super.init(inflater, container, savedInstanceState);
        //开启区域底栏的弹出框
        mRegionPopModule = new RegionPopModule(mActivity, inflater, mRegionRootView);
        initMainTabGroup();
        initExpandView();
    }

    /**
     * Both lists are cleared first so a repeat init does not add a second ViewLeft panel; the bar
     * ends up with one panel and one label.
     */
    private void initExpandView() {
        viewLeft = new ViewLeft(mActivity);
        mViewArray.clear();
        mTextArray.clear();
        mViewArray.add(viewLeft);
        mTextArray.add("哈哈");
        expandTabView.setValue(mTextArray, mViewArray,0);
        initListener();
    }

    private void initListener() {

        // A selection stores its codeId as the region id before refreshing, so the logged query
        // carries the new id.
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String showText, int codeId) {
                LogUtils.logE(TAG + "viewLeft", "根据 " + showText + " 查询，codeId = " + codeId);
                mRegionId = codeId;
                onRefresh(viewLeft, showText);
            }
        });

    }
    /**
     * Closes the open drop-down, then renames the panel's tab only when the panel is found and the
     * text differs. For example, choosing text equal to the current title of tab 0 skips setTitle.
     * requestDataFromNet is called in every case.
     */
    private void onRefresh(View view, String showText) {
        Log.d(TAG, "onRefresh,view:" + view + ",showText:" + showText);
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
        requestDataFromNet(showText);
    }

    /**
     * Matches by reference, not equals, and returns -1 when the view is not in mViewArray.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Logs the chosen text with the current mRegionId and mTagId.
     */
    private void requestDataFromNet(String showText) {
        LogUtils.logE(TAG, "根据 " + showText + " 查询，mRegionId = " + mRegionId + " mTagId = " + mTagId);

    }


    /**
     * 初始化Tab控制
     */
    private void initMainTabGroup() {
        // Fragments are created only when absent, so a repeat call reuses the same three
        // instances.
        if (mNearFragment == null) {
            mNearFragment = new DiscoverNearFragment();
        }
        if (mActiveFragment == null)

            mActiveFragment = new DiscoverActiveFragment();
        if (mRichFragment == null) {
            mRichFragment = new DiscoverRankingFragment();
        }
        // mFragments must be filled before the adapter is built, because its constructor reads
        // mFragments.length.
        mFragments = new Fragment[]{mNearFragment, mActiveFragment, mRichFragment};
        mSlidingTabGroup.setCustomTabView(R.layout.room_tab_layout, R.id.room_tab_layout_title);
        //设置自定义底部下划线颜色色值
        mSlidingTabGroup.setSelectedIndicatorColors(mActivity.getResources().getColor(R.color.main_pink));
        // The adapter is given the activity's support FragmentManager.
        mFragmentViewPagerAdapter = new FragmentViewPagerAdapter(mActivity.getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentViewPagerAdapter);
        mSlidingTabGroup.setViewPager(mViewPager);
        //把第一tab字体颜色设置为粉色
        mSlidingTabGroup.getTabTitleViewByPosition(0).setTextColor(mActivity.getResources().getColor(R.color.main_pink));
        mSlidingTabGroup.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case turns the other two titles black. Tab indices 0 to 2 are fixed here,
                // so this matches the three-fragment array.
                TextView textView = mSlidingTabGroup.getTabTitleViewByPosition(position);
                textView.setTextColor(mActivity.getResources().getColor(R.color.main_pink));
                switch (position) {
                    case 0:
                        Log.e("onPageSelected", "0");
                        mRegionPopModule.getmRegionTabGroup().setEnabled(false);
                        mSlidingTabGroup.getTabTitleViewByPosition(1).setTextColor(Color.BLACK);
                        mSlidingTabGroup.getTabTitleViewByPosition(2).setTextColor(Color.BLACK);
                        break;
                    case 1:
                        Log.e("onPageSelected", "1");
                        mRegionPopModule.getmRegionTabGroup().setEnabled(true);
                        mSlidingTabGroup.getTabTitleViewByPosition(0).setTextColor(Color.BLACK);
                        mSlidingTabGroup.getTabTitleViewByPosition(2).setTextColor(Color.BLACK);
                        break;
                    case 2:
                        Log.e("onPageSelected", "2");
                        mRegionPopModule.getmRegionTabGroup().setEnabled(true);
                        mSlidingTabGroup.getTabTitleViewByPosition(0).setTextColor(Color.BLACK);
                        mSlidingTabGroup.getTabTitleViewByPosition(1).setTextColor(Color.BLACK);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires MainActivity as host, and every later use of mActivity relies on this
        // reference.
        mActivity = (MainActivity) activity;
    }


    /**
     * Serves pages from mFragments and titles from a Titles object it observes, so a title change
     * there rewrites the matching tab text.
     */
    private class FragmentViewPagerAdapter extends FragmentPagerAdapter implements Observer {
        private Titles mTitles;
        private Class<Fragment>[] mFragmentClasses;

        public FragmentViewPagerAdapter(FragmentManager fm) {
            super(fm);
            checkTitles(mFragments.length, titlesArr);
        }

        /**
         * When there are fewer titles than fragments, each missing title becomes its index as
         * text. For example, total 3 with {"a","b"} gives {"a","b","2"}. Surplus titles are kept,
         * and the adapter registers itself as an observer of the new Titles.
         */
        public void checkTitles(int total, String[] titles) {
            if (titles.length < total) {
                Log.w("ViewPagerAdapter", "fragment count not same with title count");
                String[] oldTitles = titles;
                titles = new String[total];
                for (int i = 0; i < titles.length; i++) {
                    if (i < oldTitles.length) {
                        titles[i] = oldTitles[i];
                    } else {
                        titles[i] = "" + i;
                    }
                }
            }
            mTitles = new Titles(titles);
            mTitles.addObserver(this);
        }

        /**
         * Returns the stored fragment for the position. An empty slot is filled by newInstance
         * from mFragmentClasses when a class exists for it; otherwise null is returned. Reflection
         * exceptions are printed and also lead to null.
         */
        @Override
        public Fragment getItem(int position) {
            try {
                if (mFragments[position] == null) {
                    if (mFragmentClasses != null && mFragmentClasses[position] != null) {
                        try {
                            mFragments[position] = mFragmentClasses[position].newInstance();
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return null;
                    }
                }
                return mFragments[position];
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by index in mTitles.
            return mTitles.getTitleByIndex(position);
        }

        @Override
        public int getCount() {
            // The page count follows the fragment array, not the title array.
            return mFragments.length;
        }

        @Override
        public void update(Observable observable, Object data) {
            // Titles passes the changed index as data. The tab view for that index may be null, so
            // the text is set only when the view exists.
            if (Titles.class.isInstance(observable)) {
                Titles titles = (Titles) observable;
                int position = (Integer) data;
                String text = titles.getTitleByIndex(position);
                TextView view = mSlidingTabGroup.getTabTitleViewByPosition(position);
                if (view != null)
                    view.setText(text);
            }
        }
    }


}
