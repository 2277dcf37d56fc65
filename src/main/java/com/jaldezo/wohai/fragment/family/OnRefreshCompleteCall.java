package com.jaldezo.wohai.fragment.family;

/**
 * Lets a host receive each loaded page and the remaining member count after a delete.
 */
public interface OnRefreshCompleteCall {

    /**
     * Receives the list's total count (all pages).
     */
    public void onRefreshFinish(long total);

    public void onDeleteFinish(int dataSize);

}
