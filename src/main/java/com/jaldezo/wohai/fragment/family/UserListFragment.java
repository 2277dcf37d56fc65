/*
 * Lists a family's users in a swipe list by giving SwipeFragment its page URL, and passes the
 * loaded total and the count left after each deletion to the OnRefreshCompleteCall. That callback
 * must be set before the first load completes.
 */
package com.jaldezo.wohai.fragment.family;

import com.jaldezo.wohai.utils.Constants;

/**
 * <p/>
 * 家族-用户
 */
public class UserListFragment extends SwipeFragment {

    private OnRefreshCompleteCall refreshCompleteCall;

    @Override
    protected String requestListUrl(int page, int size, int type) {
        // Only the page number comes from the arguments; the query always asks for 10 rows of type
        // 0.
        return Constants.USER_FAMILY_APP_MEMBERS + "?page=" + page + "&size=" + 10 + "&type=" + 0;
    }

    @Override
    public void onRefreshComplete(long total) {
        super.onRefreshComplete(total);
        refreshCompleteCall.onRefreshFinish(total);//刷新数据后 将总数传递出去
    }

    @Override
    public void onDelete(int dataSize) {
        super.onDelete(dataSize);
        // super.onDelete has already lowered mTotal by one, so a total of 25 is reported as 24.
        refreshCompleteCall.onDeleteFinish((int) mTotal);//删除成员后 将剩余数量传递出去
    }

    public void setRefreshCompleteCall(OnRefreshCompleteCall refreshCompleteCall) {
        this.refreshCompleteCall = refreshCompleteCall;
    }
}
