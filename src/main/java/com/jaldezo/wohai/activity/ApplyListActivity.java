/*
 * Shows, one page at a time, the requests to join a family for the signed-in user, and adds each
 * page to a pull-to-refresh list. onCreate sets up the list and calls onRefresh, which empties the
 * adapter and requests page 0. onLoadMore requests the page held in mPage. Each non-empty response
 * adds its items to the adapter, sets whether more pages can be pulled, stops both list indicators
 * and advances mPage, so refresh and load-more share one page counter and one adapter.
 */
package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.ApplyMemberAdapter;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.FamilyApply;
import com.jaldezo.wohai.model.PageData;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ApplyListActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.title_bar_root_view)
    private View mTitleBarGroup;
    @ViewInject(R.id.list)
    private XListView mXListView;
    private TitleBarUtil mTitleBarUtil;
    /**
     * Uid of the signed-in account, set once in onCreate and used both in the request address and
     * by the adapter.
     */
    private long uId;
    /**
     * Next page to request, counted from zero; reset by onRefresh and advanced only after a
     * non-empty response.
     */
    private int mPage = 0;
    private int mSize = 10;

    private ApplyMemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        initTitleBar();
        // With no account the sign-in screen is started and none of the list setup below runs, so
        // no request is sent from here.
        if (WoHaiApplication.getAccountInfo() == null) {
            startActivity(new Intent(this, AccountActivity.class));
        } else {
            uId = WoHaiApplication.getAccountInfo().getUid();
            if (mAdapter == null) {
                mAdapter = new ApplyMemberAdapter(new ArrayList<>(), this, uId);
            }
            mXListView.setAdapter(mAdapter);
            mXListView.setXListViewListener(this);
            // Pulling for more stays off until a response reports that it is not the last page.
            mXListView.setPullLoadEnable(false);
            mXListView.setPullRefreshEnable(true);
            mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(ApplyListActivity.this, "click:" + position, Toast.LENGTH_SHORT).show();
                }
            });
            // Loads the first page through the same path a user's pull-to-refresh takes.
            onRefresh();
        }
    }

    private void initTitleBar() {
        mTitleBarUtil = new TitleBarUtil(this);
        mTitleBarUtil.mTitle.setText(getResources().getString(R.string.apply_to_jion_in_family));
        mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
        mTitleBarUtil.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplyListActivity.this.finish();
            }
        });
    }

    private void requestData(int page, int size) {

        // The uid is passed as the format argument to the list address, and page and size are
        // added as query parameters; page 2 with size 10 adds "?page=2&size=10".
        String url = String.format(Constants.USER_FAMILY_APPLY_LIST + "?page=" + page + "&size=" + size,
                "" + uId);
        EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {

            @Override
            public void onServiceSuccess(String result) throws JSONException {
                Log.e("onServiceSuccess11111", result.toString());
                Gson gson = PublicUtils.getGson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ApplyMember items rather than untyped maps.
                Type type = new TypeToken<PageData<FamilyApply.ApplyMember>>(){}.getType();
                PageData<FamilyApply.ApplyMember> rootData = gson.fromJson(result, type);
                Log.e("onServiceSuccess2222", String.valueOf(rootData));
                // A missing or empty result only stops the indicators; mPage is not advanced and
                // the pull-load setting stays as it was.
                if (rootData == null || rootData.getTotalElements() == 0) {
                    mXListView.stopRefresh();
                    mXListView.stopLoadMore();
                    return;
                }
                if (rootData.isLast()) {
                    mXListView.setPullLoadEnable(false);
                } else {
                    mXListView.setPullLoadEnable(true);
                }
                if (mAdapter == null) {
                    mAdapter = new ApplyMemberAdapter(rootData.getData(), ApplyListActivity.this, uId);
                    mXListView.setAdapter(mAdapter);
                } else {
                    // Items are added, not replaced; onRefresh empties the adapter first, so page
                    // 0 starts from an empty list.
                    mAdapter.addData(rootData.getData());
                    mAdapter.notifyDataSetChanged();
                }

                onRefreshComplete(rootData.getData());
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
                // After the refresh response mPage is 1, so the next onLoadMore fetches page 1 and
                // then moves mPage to 2.
                mPage++;
            }

            @Override
            public void onServiceFailure(int statusCode, String msg) {
                // mPage is unchanged on failure, so the next load-more asks for the same page
                // again.
                DialogUtil.showErrorToast(ApplyListActivity.this, statusCode, msg);
                mXListView.stopRefresh();
                mXListView.stopLoadMore();
            }

            @Override
            public Context getContext() {
                return null;
            }

        });
    }

    private void onRefreshComplete(List<FamilyApply.ApplyMember> data) {

    }

    @Override
    public void onRefresh() {
        mPage = 0;
        if (mAdapter != null) {
            mAdapter.cleanData();
            mAdapter.notifyDataSetChanged();
        }
        requestData(mPage, mSize);
    }

    @Override
    public void onLoadMore() {
        requestData(mPage, mSize);
    }

}
