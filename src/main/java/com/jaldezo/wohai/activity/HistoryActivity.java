package com.jaldezo.wohai.activity;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.TitleBarUtil;

/**
 * 历史记录
 */
public class HistoryActivity extends SimpleAnchorListBasicActivity {
    /**
     * Watch-history list built on the shared anchor list screen.
     */
    @Override
    protected void setTitle(TitleBarUtil titleBar) {
        titleBar.setTitleText(R.string.watchHistory);
    }

    @Override
    protected String getUrl(int page, int countPerPage) {
        String url = String.format(Constants.USER_WATCH_HISTORY, "" + WoHaiApplication.getAccountInfo().getUid());
        return url;
    }
}
