package com.jaldezo.wohai.fragment.family;

import java.util.List;

/**
 * Lets a host receive each loaded page and the remaining member count after a delete.
 */
public interface OnRefreshCompleteCall {

    /**
     * Receives only the rows of the latest page, not the whole list.
     */
    public void onRefreshFinish(List<FamilyMembers.Members> data);

    public void onDeleteFinish(int dataSize);

}
