/*
 * Lists the current user's subscribed anchors by giving the base list screen its title and a paged
 * URL.
 */
package com.jaldezo.wohai.activity;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.TitleBarUtil;

public class SubscriberActivity extends SimpleAnchorListBasicActivity {

    @Override
    protected void setTitle(TitleBarUtil title) {
        title.setTitleText(R.string.mySubscribe);
    }

    /**
     * Formats the uid into the list URL and appends paging; for example page 0 and size 20 end in
     * ?page=0&size=20.
     */
    @Override
    protected String getUrl(int curPage, int countInOnePage) {
        return String.format(
                Constants.GET_SUBSCRIBER_LIST, WoHaiApplication
                        .getAccountInfo().getUid()+"")
                + "?page=" + curPage + "&size=" + countInOnePage;
    }

}
