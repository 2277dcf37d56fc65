/*
 * Builds the paged URL for the active-user list by appending page and size query parameters.
 */
package com.jaldezo.wohai.fragment.discover;

import com.jaldezo.wohai.utils.Constants;

public class DiscoverActiveFragment extends UserListFragment {


    @Override
    protected String getRequestUrl(int page, int size) {
        return Constants.DISCOVER_ACTIVE_LIST + "?page=" + page + "&size=" + size;
    }
}
