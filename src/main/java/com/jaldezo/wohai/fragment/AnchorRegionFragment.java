/*
 * Lists anchors from the search endpoint in a paged grid, filtered by region, province and tag.
 * The filters are chosen through two drop-down panels shown in an ExpandTabView. init runs
 * initView, initData and initListener in that order, because the panels must exist before
 * initButton places them in the tab view and before listeners attach to them. Every query goes
 * through askAnchorsFromNet, which saves the filters, shows a progress dialog and passes the
 * results to setAnchorAdapter. That method either replaces the grid data or appends to it, and
 * installs the load-more scroll listener. mPage and isLoadFinished are shared by the first-page
 * paths and the load-more path.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.search.AnchorSearchActivity;
import com.jaldezo.wohai.adapter.search.SearchGridAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.jaldezo.wohai.model.search.NearbyContent;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.search.ExpandTabView;
import com.jaldezo.wohai.widget.search.ViewLeft;
import com.jaldezo.wohai.widget.search.ViewRight;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;

public class AnchorRegionFragment extends BaseFragment {

	
	private static final String TAG = "AnchorRegionFragment";
	@ViewInject(R.id.expandtab_view)
	private ExpandTabView expandTabView;
	
	private  InputMethodManager mInputMethodManager;
	
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	@ViewInject(R.id.activity_search_more_grid_view)
	private GridView mAnchor_GV;
	
	@ViewInject(R.id.search_no_result_group)
	private LinearLayout mResultNull_GR;
	private SearchGridAdapter mAdapter;
	private boolean isLoadFinished;

	private String mKeywords;
	private String mTitle;
    private LatLng mLatLng;
    private int mCodeId;
    int mTagId;
    int mRegionId;
    // 搜索类型0-标签1-地区
    private int mSearchType;
    private int mNickPage = 0;
    private boolean isNickAdapter = false;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_anchor_region;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView();
		initData();
		initListener();
	}
	
	@OnClick(R.id.activity_search_editText_all)
	private void searchClick(View view) {
		startActivity(new Intent(getActivity(), AnchorSearchActivity.class));
	}
	
	private void initView() {
		mResultNull_GR.setVisibility(View.INVISIBLE);
		viewLeft = new ViewLeft(getActivity());
		viewRight = new ViewRight(getActivity());
	}

	private void initData() {
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化
		mSearchType = 0;
		mCodeId = 0;
		initButton();
		// 获取主播
		askData();
	}

	private void askData() {
		mPage = 0;
		// mCodeId is sent as the region in mode 1 and as the tag in any other mode. A zero code
		// sends all three filters as 0.
		if (mSearchType == 1) {
			if (mCodeId != 0) {
				askAnchorsFromNet(mPage, mPageSize, mCodeId, 0, 0,false);
				LogUtils.logE(TAG, "按地区查找:" + "mCodeId = " + mCodeId);
			} else {
				askAnchorsFromNet(mPage, mPageSize, 0, 0, 0,false);
				LogUtils.logE(TAG, "全部区域查找");
			}
		} else {
			if (mCodeId != 0) {
				askAnchorsFromNet(mPage, mPageSize, 0, 0, mCodeId,false);
				LogUtils.logE(TAG, "按标签查询:" + "mCodeId = " + mCodeId);
			} else {
				askAnchorsFromNet(mPage, mPageSize, 0, 0, 0,false);
				LogUtils.logE(TAG, "按全部标签查找");
			}
		}
	}

	 /**
	  * Static, so it keeps its value across instances. initButton changes it only for search types
	  * 1 and 2; otherwise the value already held is passed to the tab view.
	  */
	 private  static int CHOOSE_TYPE = 0;

	private int mPage = 0;
	private int mPageSize = 16;
	private int mRegonId;
	private int mProvinceId;
	private int mTagCode;
	// 搜索主播
	private ArrayList<NearbyAnchor> mList;
	private NearbyContent mAnchor;

	private ArrayList<NearbyAnchor> askAnchorsFromNet(int page, int size,
			final int region, final int province, final int tagId,final boolean isLoadMore) {
		//保存当前用户的查询区域和国家
		mRegonId = region;
		mProvinceId = province;
		mTagCode = tagId;
		// Every path that ends this request dismisses the dialog: the empty branch, the failure
		// branch, or setAnchorAdapter on a non-empty result.
		DialogUtil.showProgressDiaLog(getActivity());
		// Example: page 0, size 16, region 0, province 5, tag 3 appends
		// ?page=0&size=16&region=0&province=5&tid=3 to the base URL.
		String url = Constants.ANCHOR_SEARCH_ZONGHE + "?page=" + page + "&size="
				+ size + "&region=" + region + "&province=" + province
				+ "&tid=" + tagId;
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null,new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				Gson gson = PublicUtils.getGson();
				mAnchor = NBSGsonInstrumentation.fromJson(gson, result,
						NearbyContent.class);
				mList = (ArrayList<NearbyAnchor>) mAnchor.getContent();
				if (mList.size() > 0) {
					mAnchor_GV.setVisibility(View.VISIBLE);
					mResultNull_GR.setVisibility(View.GONE);
					setAnchorAdapter(mList,isLoadMore,false);
				} else {
					// An empty extra page ends paging by setting isLoadFinished, and resets mPage.
					// An empty first page swaps the grid for the no-result group.
					if (isLoadMore) {
						isLoadFinished = true;
						mAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "暂时没有更多主播了~",Toast.LENGTH_SHORT).show();
						mPage = 0;
					}else{
						mResultNull_GR.setVisibility(View.VISIBLE);
						mAnchor_GV.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "呃~这个类型的主播暂时还没有",Toast.LENGTH_SHORT).show();							
					}
					DialogUtil.dismissProgressDialog();
				}
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
				// A failed extra page undoes the increment the scroll listener made, and sets
				// isLoadFinished, so no further page is asked for until a new filter choice clears
				// it.
				if (isLoadMore) {
					isLoadFinished = true;
					mAdapter.notifyDataSetChanged();
					mPage--;
				}
				LogUtils.logE(TAG, "onServiceFailure:" + statusCode);
				DialogUtil.dismissProgressDialog();
			}
			@Override
			public Context getContext() {
				return getActivity();
			}
		});
		// Returns mList as it stands when send returns. The callers here ignore the value.
		return mList;
	}

	private void hideKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not already hidden and some
		// view has focus, since the token comes from that focused view.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void setAnchorAdapter(ArrayList<NearbyAnchor> anchor,boolean isLoadMore,boolean isNickAdapter) {
		SharedPreferences sp = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
		// Missing coordinates fall back to "0", giving LatLng(0, 0). A stored value that is not a
		// number makes Double.valueOf throw.
		String latitude = sp.getString("latitude", "0");
		String longitude = sp.getString("longitude", "0");
		mLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		if (mAdapter == null) {
			// Cell width for three columns with two gaps. Example: 1080 px with spacing 12 gives
			// (1080 - 24) / 3 = 352.
			int width = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - mAnchor_GV.getHorizontalSpacing() * 2) / 3;
			mAdapter = new SearchGridAdapter(getActivity(), mLayoutInflater,
					width,mLatLng);
		}
		if (isLoadMore) {
			mAdapter.addData(anchor);
		}else {
			mAdapter.setData(anchor);
			mAnchor_GV.setAdapter(mAdapter);
		}
		DialogUtil.dismissProgressDialog();
		// 添加加载更多
		mAnchor_GV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE 
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoadFinished) {
					// 加载更多
					mNickPage = 0;
					// The page is advanced before the request. The failure branch decrements it
					// again.
					mPage++;
					askAnchorsFromNet(mPage, mPageSize,mRegonId,mProvinceId,mTagCode, true);
					LogUtils.logE(TAG, "loadMoreData askAnchorsFromNet  page = " + mPage);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}

	
	private void initButton() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
        String titleLeft = null,titleRight = null;
        if(mSearchType == 1){
            CHOOSE_TYPE = 1;
            titleLeft = mTitle;
            titleRight = "全部标签";
        }else if(mSearchType == 2){
            CHOOSE_TYPE = 2;
            titleLeft = "全部区域";
            titleRight = mTitle;
        }

        ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(titleLeft);
		mTextArray.add(titleRight);
		expandTabView.setValue(mTextArray, mViewArray, CHOOSE_TYPE);
	}
	
	private void initListener() {
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String showText, int codeId) {
				LogUtils.logE(TAG+"viewLeft", "根据 "+showText+" 查询，"+ "codeId = " + codeId);
				mRegionId = codeId;
				onRefresh(viewLeft, showText);
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(int codeId, String showText) {
				LogUtils.logE(TAG+"viewRight", "根据 "+showText+" 查询，"+ "codeId = " + codeId );
				mTagId = codeId;
				onRefresh(viewRight, showText);
			}
		});
	}

	private void onRefresh(View view, String showText) {
		Log.d(TAG, "onRefresh,view:" + view+",showText:"+showText);
		expandTabView.onPressBack();
		int position = getPositon(view);
		// getPositon returns -1 for a view not in mViewArray, so the title update is skipped for
		// it.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)){
			expandTabView.setTitle(showText, position);
		}
		requestDataFromNet(showText);
	}

	private void requestDataFromNet(String showText) {
		// 通过网络获取数据
		mPage = 0;
		isLoadFinished = false;
		// The region panel's code is sent as the province parameter, and the region parameter is
		// 0. The page number and the end-of-data flag restart for the new filter.
		askAnchorsFromNet(mPage, mPageSize, 0, mRegionId, mTagId, false);
		LogUtils.logE(TAG, "根据 "+showText+" 查询，"+ "mRegionId = " + mRegionId + " mTagId = " + mTagId);
	}
	
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			// Compares by identity, so it matches only the exact panel instances added in
			// initButton: 0 for viewLeft, 1 for viewRight.
			if (mViewArray.get(i) == tView)
				return i;
		}
		return -1;
	}
}
