/*
 * Shows a ranking list that can be narrowed by region and province, and shows a notice when no
 * users come back. Init also turns on rank display in the adapter. It reloads the list from page
 * zero whenever a province is picked in the region picker.
 */
package com.jaldezo.wohai.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.DiscoverUser;
import com.jaldezo.wohai.module.RegionUtil;
import com.jaldezo.wohai.utils.Constants;

import java.util.List;

public class DiscoverRankingFragment extends UserListFragment {

    private RegionUtil mRegionUtil;
    private View mNoneToast;
    private View mRegionView;
    private int mCurrentRegion;
    private int mCurrentProvince;

    @Override
    public int getLayoutId() {
        return R.layout.discover_ranking_main;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRegionView = mView.findViewById(R.id.discover_ranking_main_regions);
        mRegionUtil = new RegionUtil(mRegionView, mLayoutInflater, getActivity());
        mNoneToast=mView.findViewById(R.id.discover_ranking_main_none_toast);
        // mNoneToast is looked up first because the base init starts the first request, whose
        // reply reaches onRefreshComplete; the adapter exists only after this call, so
        // setShowRanking must follow it.
        super.init(inflater, container, savedInstanceState);
        mDiscoverUserAdapter.setShowRanking(true);
        mRegionUtil.setOnProvinceClickListener(new RegionUtil.OnProvinceClickListener() {
            @Override
            public void onProvinceClick(int region, int province) {
                mCurrentRegion=region;
                mCurrentProvince=province;
                onRefresh();
            }
        });
    }


    @Override
    protected String getRequestUrl(int page, int size) {
        String result= Constants.USER_RICH_LIST+ "?page=" + page + "&size=" + size;
        // Zero means no filter, and province is sent only with a region; e.g. region 3 with
        // province 0 adds only &region=3.
        if(mCurrentRegion>0){
            result+= "&region="+mCurrentRegion;
            if(mCurrentProvince>0){
                result+= "&province="+mCurrentProvince;
            }
        }
        return result;
    }

    @Override
    public void onRefreshComplete(List<DiscoverUser> datas) {
        // The list checked is every row loaded so far, so the notice shows only when nothing at
        // all was returned.
        if(null==datas||datas.size()==0){
            mNoneToast.setVisibility(View.VISIBLE);
        }else{
            mNoneToast.setVisibility(View.GONE);
        }
        super.onRefreshComplete(datas);
    }
}
