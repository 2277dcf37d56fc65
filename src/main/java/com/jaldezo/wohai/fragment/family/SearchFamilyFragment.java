/*
 * Provides the search_list_base layout and declares an adapter that shows a list of Family objects
 * by position. The adapter reports zero rows while mDatas is null. Its getView returns the
 * recycled view it is given and reads that view's ViewHolder from the tag.
 */
package com.jaldezo.wohai.fragment.family;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.Family;

import java.util.List;

public class SearchFamilyFragment extends BaseFragment {

    private List<Family> mDatas;

    @Override
    public int getLayoutId() {
        return R.layout.search_list_base;
    }

    private class FamilyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows rather than throwing.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are only stable while the list order stays
            // the same.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView != null) {
                mHolder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView photo;
        TextView name;
        TextView count;
    }
}
