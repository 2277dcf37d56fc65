/*
 * Shows two tabbed pages for one goods item and period, using a ViewPager of two fragments with a
 * SlidingTabLayout as its tab strip. onCreate inflates the layout and then calls init. init builds
 * the title bar and copies the intent's "gid" and "period" extras into the fragments' arguments.
 * It then wires the adapter, pager and tabs, and picks the starting tab from the "type" extra.
 */
package com.jaldezo.wohai.activity.treasure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.fragment.treasure.TreasureListDetailsNewFragment;
import com.jaldezo.wohai.fragment.treasure.TreasureListDetailsOldFragment;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.library.yang.eliyet.eliyetyanglibrary.adapter.FragmentViewPagerAdapter;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TreasureListDetailActivity extends BaseActivity {
    @ViewInject(R.id.treasure_list_main_tab_group)
    private SlidingTabLayout        mSlidingTabLayout;
    @ViewInject(R.id.treasure_list_main_vg)
    private ViewPager               mViewPager;
    private TitleBarUtil            mTitleBarUtil;
    private FragmentViewPagerAdapter mViewPagerAdapter;

    /**
     * Index 0 holds TreasureListDetailsNewFragment and index 1 TreasureListDetailsOldFragment; the
     * adapter pairs them by index with the tabTitle entries.
     */
    private Fragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treasure_list_details);
        init();
    }

    public void init() {
        initTitle();
        String tabTitle[] = new String[] { "本期参与", "往期揭晓" };
        mFragments = new Fragment[] { new TreasureListDetailsNewFragment(), new TreasureListDetailsOldFragment() };
        Bundle bundle = new Bundle();
        // A missing extra becomes -1, so the fragments always find both keys, holding -1 when the
        // caller sent nothing.
        bundle.putLong("gid", getIntent().getLongExtra("gid", -1));
        bundle.putLong("period", getIntent().getLongExtra("period", -1));
        // The same Bundle instance is passed to both fragments.
        mFragments[0].setArguments(bundle);
        mFragments[1].setArguments(bundle);
        mViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), tabTitle, mFragments, mSlidingTabLayout);
        mViewPager.setAdapter(mViewPagerAdapter);
        mSlidingTabLayout.setCustomTabView(R.layout.room_tab_layout, R.id.room_tab_layout_title);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_pink));
        mSlidingTabLayout.setViewPager(mViewPager);
        // A type of 1 selects the first tab and 2 the second; any other value, including the
        // default 0 for a missing extra, logs a warning and leaves the pager on its first page.
        switch (getIntent().getIntExtra("type", 0)) {
        case 1:
            mViewPager.setCurrentItem(0);
            break;
        case 2:
            mViewPager.setCurrentItem(1);
            break;
        default:
            Log.w("Treasure", "init no type");
        }
    }

    private void initTitle() {
        mTitleBarUtil = new TitleBarUtil(this);
        mTitleBarUtil.setTitleText(R.string.treasure_list_details);
        mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
        mTitleBarUtil.mRight_BTN.setVisibility(View.GONE);
    }
}
