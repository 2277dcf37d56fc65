/*
 * Reuses the simple anchor list screen to show the logged-in user's watch history, changing only
 * the title and the URL and removing the swipe menu.
 */
package com.jaldezo.wohai.activity;

import android.os.Bundle;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.jaldezo.wohai.widget.swipe.XSwipeMenuListView;

/**
 * 历史记录
 */
public class HistoryActivity extends SimpleAnchorListBasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base screen's swipe "delete" unfollows the anchor: history rows get no swipe menu.
        ((XSwipeMenuListView) findViewById(R.id.subscriber_activity_lv)).setMenuCreator(null);
    }

    @Override
    protected void setTitle(TitleBarUtil titleBar) {
        titleBar.setTitleText(R.string.watchHistory);
    }

    @Override
    protected String getUrl(int page, int countPerPage) {
        // The user's uid fills the template and paging goes in the query, so page 2 with 20 per
        // page ends in "?page=2&size=20".
        return String.format(Constants.USER_WATCH_HISTORY, "" + WoHaiApplication.getAccountInfo().getUid())
                + "?page=" + page + "&size=" + countPerPage;
    }
}
