/*
 * A fragment with no layout of its own: getLayoutId returns 0.
 */
package com.jaldezo.wohai.fragment;

import com.jaldezo.wohai.base.BaseFragment;

public class MessageMainFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return 0;
    }
}
