/*
 * Shows a family's members in a pull-to-refresh list, paging through a server URL that each
 * subclass supplies. init reads the family id and role from the arguments, starts a location fix,
 * wires the XListView to a SwipeListAdapter and loads page 0. Each non-empty response appends
 * rows, advances mPage and reports the server's total through onRefreshComplete. Deletions come
 * back from the adapter through onDelete, which lowers mTotal before calling the onDeleteComplete
 * hook, and item clicks open the anchor detail screen.
 */
package com.jaldezo.wohai.fragment.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.PageData;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.LocationUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public abstract class SwipeFragment extends BaseFragment implements XListView.IXListViewListener,
        LocationUtil.LocationCallbaks, SwipeListAdapter.OnItemActionListner {//家族-成员列表

    private XListView mXListView;
    /**
     * Next page to request: onRefresh resets it to 0, and only a non-empty response raises it by
     * one.
     */
    private int mPage;//页码
    private int mSize;//数量
    private int mType;//用于请求列表
    /**
     * Server total from the last non-empty response, lowered by one for each delete; subclasses
     * read it to report the remaining count.
     */
    protected long mTotal;//成员总数
    private SwipeListAdapter mAdapter;
    /**
     * The user's role in the family; the adapter uses it to decide whether rows can be swiped open
     * to delete.
     */
    private int role;

    private String familyName;//Activity传递过来的值
    private long familyId;

    private LocationUtil mLocationUtil;

    @Override
    public int getLayoutId() {
        return R.layout.list_layout;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            familyName = bundle.getString("familyName");//获取家族名称
            familyId = bundle.getLong("familyId");//获取家族id
            role = bundle.getInt("role");//获取用户在家族中的角色
        }
        mLocationUtil = new LocationUtil(getActivity(), null);
        mLocationUtil.setLocationCallbaks(this);
        // Location is only started when the device's location service is on; refreshLocation stops
        // it after the first result.
        if (PublicUtils.isLocationOpen(getActivity())) {
            mLocationUtil.startLocation();
        }

        mXListView = (XListView) mView.findViewById(R.id.list);

        mAdapter = new SwipeListAdapter(mLayoutInflater, getActivity(), new ArrayList<FamilyMembers.Members>(), role);

        mAdapter.setActionListner(this);
        mXListView.setAdapter(mAdapter);
        mXListView.setXListViewListener(this);
        // Load-more stays off until a response says further pages exist.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(true);
        onRefresh();//加载第一页数据
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 查询家族成员列表的URL地址，由子类定义
     */
    protected abstract String requestListUrl(int page, int size, int type);

    @Override
    public void onRefresh() {
        // Clearing the adapter before the request keeps page 0 from being appended after the old
        // rows.
        mPage = 0;
        if (mAdapter != null) {
            mAdapter.cleanData();
            mAdapter.notifyDataSetChanged();
        }
        requestData(requestListUrl(mPage, mSize, mType));
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one loaded: after the first load mPage is 1, so page=1
        // is requested.
        requestData(requestListUrl(mPage, mSize, mType));
    }

    private void requestData(String baseUrl) {
        // String.format fills any format specifier in the URL with familyId; the appended page,
        // size and type are plain text.
        String result = String.format(baseUrl, familyId);
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, result, null,
                new BaseHttpCallBack() {
                    @Override
                    public void onServiceSuccess(String response) throws JSONException {
                        Gson gson = PublicUtils.getGson();
                        Type type = new TypeToken<PageData<FamilyMembers.Members>>() {
                        }.getType();
                        PageData<FamilyMembers.Members> rootData = gson.fromJson(response, type);
                        // A null result or a zero total only stops the spinners, so mTotal keeps
                        // its last value, no total is reported and mPage does not advance.
                        if (rootData == null || rootData.getTotalElements() == 0) {
                            mXListView.stopRefresh();
                            mXListView.stopLoadMore();
                            return;
                        }
                        //后续分页专用，是否是最后一页，最后一页时，不再“发请求”
                        if (rootData.isLast()) {
                            mXListView.setPullLoadEnable(false);
                        } else {
                            mXListView.setPullLoadEnable(true);
                        }
                        //如果适配器为null，那就直接new出来，如果第二次往后，直接addData就可以了
                        if (mAdapter == null) {
                            mAdapter = new SwipeListAdapter(mLayoutInflater, getActivity(), rootData.getData(), role);
                            mXListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.addData(rootData.getData());
                            mAdapter.notifyDataSetChanged();
                        }

                        // 该方法用来与外界沟通数据
                        mTotal = rootData.getTotalElements();
                        // Runs after every non-empty page, so the listener gets the total again
                        // after each load-more as well as after a refresh.
                        SwipeFragment.this.onRefreshComplete(mTotal);

                        mXListView.stopRefresh();
                        mXListView.stopLoadMore();
                        mPage++;
                    }

                    @Override
                    public void onServiceFailure(int resultCode, String msg) {
                        DialogUtil.showErrorToast(getActivity(), resultCode, msg);
                        mXListView.stopRefresh();
                        mXListView.stopLoadMore();
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }
                });
    }


    @Override
    public void refreshLocation(BDLocation location, boolean isSuccess) {
        // The new position is applied only on success, but the location client is stopped either
        // way, so one start yields one update.
        if (mAdapter != null && isSuccess) {
            mAdapter.setmLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            mAdapter.notifyDataSetChanged();
        }
        mLocationUtil.stopLocation();
    }

    /**
     * 刷新数据后，将成员总数传递出去
     */
    public void onRefreshComplete(long total) {
    }


    @Override
    public void onDelete(int dataSize) {
        // The total is lowered before the hook, so overrides that call super and then read mTotal
        // see the count after the removal.
        mTotal--;
        onDeleteComplete(dataSize);
    }

    /**
     * 角色在家族信息返回后才知道：写入参数（init 尚未运行时）并交给适配器。
     */
    public void setRole(int role) {
        // The fragment must have an arguments bundle here, or getArguments() returns null.
        getArguments().putInt("role", role);
        if (mAdapter != null) mAdapter.setRole(role);
    }

    public void onDeleteComplete(int dataSize) {
    }


    private void enterAnchorDetail(FamilyMembers.Members data) {
        Intent intent = new Intent(getActivity(), AnchorDetailActivity.class);
        // The member's uid goes to the detail screen as the "aid" extra.
        intent.putExtra("aid", data.getUid());
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemClick(FamilyMembers.Members data) {
        enterAnchorDetail(data);//跳转到主播详情
    }

}
