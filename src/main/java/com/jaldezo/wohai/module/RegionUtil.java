/*
 * Runs a region and province picker built on an ExpandableListView inside a given root view.
 * Tapping the place header calls toggleRegionList. The first tap requests the region data, parses
 * the JSON into RegionMap objects, adds "all" entries, then shows the list through refreshList.
 * Later taps only flip the list's visibility. mRegions is shared by the click listeners and
 * ThisAdapter, and it stays null until that first load succeeds. Each pick updates the header
 * text, reports a region code and province code to the OnProvinceClickListener, and closes the
 * list.
 */
package com.jaldezo.wohai.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.RegionMap;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.Regions;
import com.jaldezo.wohai.utils.PublicUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RegionUtil implements View.OnClickListener {

    /**
     * Receives the picked region code and province code. A -1 province means "all" was picked
     * within that region, and (-1, -1) means the all-regions group was picked.
     */
    public interface OnProvinceClickListener {
        public void onProvinceClick(int rid, int pid);
    }

    private ExpandableListView mExpandableListView;

    private View mRootView;

    private TextView mCurrentPlaceText;

    /**
     * Stays null until the first fetch succeeds, and hadInit uses that null to decide whether
     * toggleRegionList must fetch. After loading, index 0 is the added all-regions group.
     */
    private List<RegionMap> mRegions;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    private OnProvinceClickListener onProvinceClickListener;

    public RegionUtil(final View rootView, LayoutInflater li, Context ct) {
        mRootView = rootView;
        mLayoutInflater = li;
        mContext = ct;
        // Runs last because init looks up views through mRootView, which must already be assigned.
        init();
    }

    private void init() {
        mExpandableListView = (ExpandableListView) mRootView.findViewById(R.id.regions_menu_list);
        mCurrentPlaceText = (TextView) mRootView.findViewById(R.id.discover_ranking_main_tv);

        // This header is what opens and closes the list, through onClick.
        mRootView.findViewById(R.id.discover_ranking_main_place_group).setOnClickListener(this);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only a group with a negative code, such as the added all-regions group with no
                // children, counts as a choice when tapped. Other groups just expand.
                if (mRegions.get(groupPosition).getCode() < 0) { //展开后选择全部
                    mCurrentPlaceText.setText("全部");
                    if (onProvinceClickListener != null) {
                        onProvinceClickListener.onProvinceClick(-1, -1);
                    }
                    toggleRegionList();
                }
                // Returning false leaves ExpandableListView's own expand and collapse handling in
                // place.
                return false;
            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                RegionMap.ProvincesEntity child = mRegions.get(groupPosition).getProvinces().get(childPosition);
                int pid = child.getCode();

                // The added "全部" child has code -1, so the header shows the region's own name. For
                // example, picking it under a region coded 3 displays that region and reports (3,
                // -1).
                if (pid < 0) { //没有选择地区
                    mCurrentPlaceText.setText(mRegions.get(groupPosition).getRegion());
                } else {
                    mCurrentPlaceText.setText(child.getProvince());
                }

                if (onProvinceClickListener != null) {
                    onProvinceClickListener.onProvinceClick(mRegions.get(groupPosition).getCode(), pid);
                }
                // The data is already loaded at this point, so this call only hides the list.
                toggleRegionList();
                return false;
            }
        });

    }

    public void setOnProvinceClickListener(OnProvinceClickListener opclls) {
        this.onProvinceClickListener = opclls;
    }

    /**
     * Installs a new adapter instead of notifying the old one. ThisAdapter reads mRegions
     * directly, so the field is assigned first.
     */
    public void refreshList(List<RegionMap> regionMaps) {
        mRegions = regionMaps;
        mExpandableListView.setAdapter(new ThisAdapter());
    }

    private void toggleRegionList() {
        if (hadInit()) {
            if (mExpandableListView.getVisibility() == View.VISIBLE) {
                mExpandableListView.setVisibility(View.GONE);
            } else {
                mExpandableListView.setVisibility(View.VISIBLE);
            }
        } else {//初始化
            // The first toggle fetches the data. The list only becomes visible once this request
            // succeeds.
            Regions.getRegionsMap(new BaseHttpCallBack() {
                @Override
                public void onServiceSuccess(String result) throws JSONException {

                    Gson gson = PublicUtils.getGson();
                    Type listType = new TypeToken<ArrayList<RegionMap>>() {
                    }.getType();
                    ArrayList<RegionMap> list = NBSGsonInstrumentation.fromJson(gson, result, listType);

                    RegionMap region = new RegionMap();
                    region.setCode(-1);
                    region.setRegion("全部地区");
                    region.setSize(0);
                    region.setProvinces(new ArrayList<RegionMap.ProvincesEntity>());
                    // Puts the all-regions entry at position 0, so the server's regions shift down
                    // by one. For example, [A, B] becomes [全部地区, A, B].
                    list.add(0, region);

                    // Starts at 1 to skip the entry just inserted, and puts a code -1 "全部" child
                    // first in every real region. For example, A's [p1, p2] becomes [全部, p1, p2].
                    for (int i = 1; i < list.size(); i++) {
                        RegionMap regionMap = list.get(i);
                        RegionMap.ProvincesEntity pt = new RegionMap.ProvincesEntity();
                        pt.setCode(-1);
                        pt.setProvince("全部");
                        regionMap.getProvinces().add(0, pt);
                    }

                    // Makes the list visible before filling it, so the first tap opens the list as
                    // soon as the data arrives.
                    mExpandableListView.setVisibility(View.VISIBLE);
                    refreshList(list);
                }

                @Override
                public void onServiceFailure(int statusCode, String msg) {

                }

                @Override
                public Context getContext() {
                    return null;
                }
            });
        }
    }

    public boolean hadInit() {
        return mRegions != null;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.discover_ranking_main_place_group:
                toggleRegionList();
                break;
        }
    }

    /**
     * Serves groups and children straight from mRegions by position. Group titles come from
     * getRegion and child titles from getProvince.
     */
    private class ThisAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mRegions == null ? 0 : mRegions.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's child count is the size of its province list. That list includes the
            // added "全部" entry for the server's regions.
            return mRegions.get(groupPosition) == null ? 0 : mRegions.get(groupPosition).getProvinces().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mRegions.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mRegions.get(groupPosition).getProvinces().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are only unique within a group, which is consistent with hasStableIds
            // returning false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Inflates only when there is no view to reuse. A recycled view keeps its layout
                // and only gets new text.
                view = mLayoutInflater.inflate(R.layout.region_item, null);
            }

            RegionMap regionMap = mRegions.get(groupPosition);
            TextView textView = (TextView) view.findViewById(R.id.region_item_text);
            String name = regionMap.getRegion();
            textView.setText(name);

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.region_province_item, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.region_province_item_text);

            RegionMap.ProvincesEntity pt = mRegions.get(groupPosition).getProvinces().get(childPosition);
            String name = pt.getProvince();

            textView.setText(name);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
