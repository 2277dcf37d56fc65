/*
 * Shows a two-tab search screen for anchors and families, whose tabs are fragments paged by a
 * ViewPager and linked to a sliding tab strip. The caller picks the opening tab through an int
 * intent extra.
 */
package com.jaldezo.wohai.activity.search;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.fragment.AllFamilyFragment;
import com.jaldezo.wohai.fragment.AnchorRegionFragment;
import com.library.yang.eliyet.eliyetyanglibrary.adapter.FragmentViewPagerAdapter;
import com.library.yang.eliyet.eliyetyanglibrary.widget.SlidingTabLayout;

public class SearchMainActivity extends BaseActivity {
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private FragmentViewPagerAdapter mAdapter;
    /**
     * 搜索什么的主播还是家族
     */
    public static final String INTENT_KEY_SEARCH_WHAT = "search_what";
    /**
     * Value for the anchor tab at index 0; it is also the default when the extra is missing.
     */
    public static final int INTENT_VALUE_SEARCH_ANCHOR = 0;
    /**
     * Value for the family tab at index 1.
     */
    public static final int INTENT_VALUE_SEARCH_FAMILY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main);
        init();
    }

    private void init() {
        // 获取布局中的一些对象
        // 1.ViewPager
        mViewPager = (ViewPager) findViewById(R.id.search_main_vp);
        // 2.退出按钮
        findViewById(R.id.search_main_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchMainActivity.this.finish();
            }
        });
        // 3.切换栏
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.search_main_title_tab);
        // Titles and fragments are paired by index: entry 0 is the anchor tab and entry 1 the
        // family tab.
        String[] titles =
            new String[] {
                "\u5168\u90e8\u4e3b\u64ad", "\u5168\u90e8\u5bb6\u65cf"
            };
        Fragment[] fragments =
            new Fragment[] {
                new AnchorRegionFragment(), new AllFamilyFragment()
            };
        // The adapter receives the tab strip as well as the titles and fragments.
        mAdapter =
            new FragmentViewPagerAdapter(getSupportFragmentManager(), titles, fragments,
                mSlidingTabLayout);
        mViewPager.setAdapter(mAdapter);
        mSlidingTabLayout.setCustomTabView(R.layout.home_title_tab, R.id.home_title_tab_tv);
        mSlidingTabLayout.setCustomTabBitmap(BitmapFactory.decodeResource(getResources(),
            R.drawable.top_arrow));
        // The strip is bound only after the pager has its adapter and the custom tab view and
        // bitmap are set.
        mSlidingTabLayout.setViewPager(mViewPager);

        // 对intent进行解析,初始化按哪个切过去
        int searchWhat = getIntent().getIntExtra(INTENT_KEY_SEARCH_WHAT, INTENT_VALUE_SEARCH_ANCHOR);
        // Only the family value moves to tab 1; any other value, including the default, stays on
        // tab 0.
        if (searchWhat == INTENT_VALUE_SEARCH_FAMILY) {
            mViewPager.setCurrentItem(1);
        }
    }
}
