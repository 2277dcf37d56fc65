package com.jaldezo.wohai.fragment.family.swipes.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 滑动菜单行的适配器基类：子类生成行视图（含 SwipeLayout）并填充数据。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /**
     * Not called by getView here.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new view is built only when there is nothing to recycle. fillValues runs every time,
        // so it must set all row state.
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }
}
