/*
 * Lists nearby users and passes the device's position to the server once a location fix arrives.
 * Init lets the base class set up the list, which requests a first page with no coordinates. It
 * then starts location only if location is enabled, and shows a toast otherwise. A successful fix
 * is stored and given to the adapter, the list is reloaded, and location updates stop.
 */
package com.jaldezo.wohai.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.LocationUtil;
import com.jaldezo.wohai.utils.PublicUtils;

public class DiscoverNearFragment extends UserListFragment implements LocationUtil.LocationCallbaks {

    private LocationUtil mLocationUtil;
    private BDLocation mBdLocation;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.init(inflater, container, savedInstanceState);
        mLocationUtil = new LocationUtil(getActivity(), null);
        mLocationUtil.setLocationCallbaks(this);
        if (PublicUtils.isLocationOpen(getActivity())) {
            mLocationUtil.startLocation();
        } else {
            Toast.makeText(getActivity(), "您尚未开启定位权限，请开启后重新获取位置信息", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected String getRequestUrl(int page, int size) {
        String url = Constants.DISCOVER_NEARBY_USER_LIST + "?page=" + page + "&size=" + size;
        // Until a fix is stored, coordinates are left out and the server gets only page and size.
        if (mBdLocation != null) {
            url = url + "&latitude=" + mBdLocation.getLatitude() + "&longitude=" + mBdLocation.getLongitude();
        }
        return url;
    }

    @Override
    public void refreshLocation(BDLocation location, boolean isSuccess) {
        // Failed fixes are ignored, so location keeps running until one succeeds.
        if (isSuccess) {
            mBdLocation = location;
            // The adapter's position is updated and the list requested again with the new
            // coordinates.
            refreshLocation(location);
            onRefresh();
            mLocationUtil.stopLocation();
        }
    }
}
