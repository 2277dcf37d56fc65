/*
 * Shows a grid of anchors fetched from the server page by page, either by region or by tag
 * depending on the "type" extra, and lets the user re-filter with a left (region) and right (tag)
 * drop-down tab. onCreate builds the views, reads the intent, sets up the two tabs and sends the
 * first request. Every request goes through askAnchorsFromNet, whose callback fills or extends the
 * grid through setAnchorAdapter. The filters of the last request are kept in fields so the scroll
 * listener can ask for the next page with the same filters. mPage and isLoadFinished hold the
 * paging state: a filter change resets both, an empty load-more page stops paging, and a failed
 * one steps the page back.
 */
package com.jaldezo.wohai.activity.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.MainActivity;
import com.jaldezo.wohai.adapter.search.SearchGridAdapter;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.model.search.NearbyAnchor;
import com.jaldezo.wohai.model.search.NearbyContent;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.jaldezo.wohai.widget.search.ExpandTabView;
import com.jaldezo.wohai.widget.search.ViewLeft;
import com.jaldezo.wohai.widget.search.ViewRight;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * @ClassName: SearchMoreActivity
 *             此 Activity适用两种情况：1，搜索全部主播（按地区）；2，按标签搜索。
 *             进入页面后请求数据、显示，可通过左右两个选项重新筛选
 */
public class SearchMoreActivity extends BaseActivity {
	private static final String TAG = "SearchMoreActivity";
	/**
	 * Last parsed response; its content replaces mList on each success.
	 */
	private NearbyContent mAnchor;
	private ArrayList<NearbyAnchor> mList;
	@ViewInject(R.id.expandtab_view)
	private ExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ViewLeft viewLeft;
	private ViewRight viewRight;
	private int mSearchType;
	private String mTitle;
	/**
	 * Static, so the tab mode set in initButton is shared by all instances and outlives this one;
	 * it is passed to expandTabView with the tab titles.
	 */
	private static int CHOOSE_TYPE = 0;
	private LayoutInflater mInflater;
	@ViewInject(R.id.activity_search_more_grid_view)
	private GridView mAnchor_GV;
	private TitleBarUtil mTitleBarUtil;
	@ViewInject(R.id.title_bar)
	private View mView;
	@ViewInject(R.id.search_no_result_group)
	private LinearLayout mResultNull_GR;
	private SearchGridAdapter mAdapter;
	/**
	 * Zero-based index of the page last requested, with 16 anchors per page.
	 */
	private int mPage = 0;
	private int mPageSize = 16;
	private int mNickPage = 0;
	private boolean isNickAdapter = false;
	private boolean isLoadFinished;
	private InputMethodManager mInputMethodManager;
	/**
	 * mRegionId holds the left tab's pick and is sent as the province parameter; mTagId holds the
	 * tag that filter changes send as tid.
	 */
	int mRegionId;
	int mTagId;
	private LatLng mLatLng;
	/**
	 * Filters of the most recent request, kept so load-more repeats them; mRegonId is the region
	 * parameter and is separate from mRegionId.
	 */
	private int mCodeId;
	private int mRegonId;
	private int mProvinceId;
	private int mTagCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more);

		mList = new ArrayList<NearbyAnchor>();
		// Order matters: initView creates viewLeft and viewRight, initData's initButton adds them
		// to the tab view, and initListener attaches their select listeners.
		initView();
		initData();
		initListener();
	}

	// 点击 搜索框
	@OnClick(R.id.tv_search)
	private void searchClick(View view) {

		startActivity(new Intent(SearchMoreActivity.this,
				AnchorSearchActivity.class));
	}

	private void initView() {
		mTitleBarUtil = new TitleBarUtil(mView, SearchMoreActivity.this);
		mTitleBarUtil.setTitleText(R.string.all_anchor);
		mTitleBarUtil.mLeft_BTN.setImageResource(R.drawable.back_btn);
		// The title-bar back arrow opens MainActivity instead of finishing this screen; the system
		// back key is handled in onBackPressed.
		mTitleBarUtil.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchMoreActivity.this,
						MainActivity.class));
			}
		});
		mTitleBarUtil.mRight_BTN.setVisibility(View.GONE);
		mResultNull_GR.setVisibility(View.INVISIBLE);
		viewLeft = new ViewLeft(this);
		viewRight = new ViewRight(this);

	}

	private void initData() {
		mInflater = LayoutInflater.from(this);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Missing extras fall back to type 0, a null title and code 0, which askData treats as a
		// search over all tags.
		Intent mIntent = getIntent();
		if (mIntent != null) {
			mSearchType = mIntent.getIntExtra("type", 0);
			mTitle = mIntent.getStringExtra("title");
			mCodeId = mIntent.getIntExtra("idCode", 0);

		}
		initButton();
		askData();
	}

	/**
	 * 根据情况，向服务器请求数据(搜索全部主播，按地区查找主播)
	 */
	private void askData() {
		mPage = 0;
		// Type 1 sends the code as region; any other type sends it as tid and also keeps it in
		// mTagId, so a later left-tab pick still filters by this tag. A code of 0 means no filter.
		if (mSearchType == 1) {
			if (mCodeId != 0) {
				askAnchorsFromNet(mPage, mPageSize, mCodeId, 0, 0, false);
				LogUtils.logE(TAG, "按地区查找" + ":mCodeId = " + mCodeId);
			} else {
				askAnchorsFromNet(mPage, mPageSize, 0, 0, 0, false);
				LogUtils.logE(TAG, "全部区域查找");
			}
		} else {
			if (mCodeId != 0) {
				mTagId = mCodeId;
				askAnchorsFromNet(mPage, mPageSize, 0, 0, mCodeId, false);
				LogUtils.logE(TAG, "按标签查询:" + "mCodeId = " + mCodeId);
			} else {
				askAnchorsFromNet(mPage, mPageSize, 0, 0, 0, false);
				LogUtils.logE(TAG, "按全部标签查找");
			}
		}
	}

	/**
	 * 从服务器请求数据
	 */
	private ArrayList<NearbyAnchor> askAnchorsFromNet(int page, int size,
			int region, int province, int tid, final boolean isLoadMore) {

		// Stored before sending so the scroll listener's next page uses these same filters.
		mRegonId = region;
		mProvinceId = province;
		mTagCode = tid;
		DialogUtil.showProgressDiaLog(SearchMoreActivity.this);
		// Parameters go into the URL unencoded; they are all ints, so no escaping is needed.
		// Region and province are separate filters: the initial type-1 search sends the code as
		// region, a region pick sends it as province.
		String params = Constants.ANCHOR_SEARCH_ZONGHE + "?page=" + page
				+ "&size=" + size + "&region=" + region + "&province="
				+ province + "&tid=" + tid;
		EliyetNetXUtil netXUtil = EliyetNetXUtil.getInstance();
		netXUtil.send(HttpRequest.HttpMethod.GET, params, null,
				new BaseHttpCallBack() {
					@Override
					public void onServiceSuccess(String result) {
						Gson gson = PublicUtils.getGson();
						mAnchor = gson.fromJson(result, NearbyContent.class);
						// mList is replaced with just the new page; the grid's accumulated content
						// lives in mAdapter.
						mList = (ArrayList<NearbyAnchor>) mAnchor.getContent();
						if (mList.size() > 0) {
							mAnchor_GV.setVisibility(View.VISIBLE);
							mResultNull_GR.setVisibility(View.GONE);
							// setAnchorAdapter dismisses the progress dialog on this path.
							setAnchorAdapter(mList, isLoadMore, false);
						} else {
							// An empty page during load-more sets isLoadFinished so the scroll
							// listener stops requesting pages until the next filter change.
							if (isLoadMore) {
								isLoadFinished = true;
								mAdapter.notifyDataSetChanged();
								Toast.makeText(SearchMoreActivity.this,
										"暂时没有更多主播了~", Toast.LENGTH_SHORT)
										.show();
								// mPage goes back to 0; with isLoadFinished set, no further page
								// is requested until requestDataFromNet clears it.
								mPage = 0;
							} else {

								mResultNull_GR.setVisibility(View.VISIBLE);
								mAnchor_GV.setVisibility(View.GONE);
								Toast.makeText(SearchMoreActivity.this,
										"呃~这个类型的主播暂时还没有",
										Toast.LENGTH_SHORT).show();
							}
							DialogUtil.dismissProgressDialog();
						}
					}

					@Override
					public void onServiceFailure(int errorNo, String strMsg) {
						// On load-more failure paging stays open and the page counter is stepped
						// back, so the next scroll asks for the failed page again; mAdapter is
						// non-null here because load-more only starts from the scroll listener set
						// up by setAnchorAdapter.
						if (isLoadMore) {
							isLoadFinished = false;
							mAdapter.notifyDataSetChanged();
							mPage--;
						}
						LogUtils.logE(TAG, "onServiceFailure:" + errorNo);
						DialogUtil.dismissProgressDialog();
					}

					@Override
					public Context getContext() {
						return SearchMoreActivity.this;
					}
				});
		// Callers ignore this value; the grid is only updated inside the callback.
		return mList;
	}

	/**
	 * 隐藏软件盘
	 */
	private void hideKeyboard() {
		// A focused view is needed for its window token; no call is made when the window's soft
		// input state is already hidden.
		int flag = getWindow().getAttributes().softInputMode;
		if (flag != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 设置适配器
	 */
	private void setAnchorAdapter(ArrayList<NearbyAnchor> anchor,
			final boolean isLoadMore, boolean isNickAdapter) {
		// Missing location values default to "0", giving LatLng(0, 0), which is handed to the
		// adapter.
		SharedPreferences mSPref = getSharedPreferences("location",
				MODE_PRIVATE);
		String latitude = mSPref.getString("latitude", "0");
		String longitude = mSPref.getString("longitude", "0");
		mLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		// The adapter is created once; each cell is the screen width minus two horizontal gaps,
		// split in three, e.g. (1080 - 2 * 10) / 3 = 353 with integer division. Later calls reuse
		// this adapter and its LatLng.
		if (mAdapter == null) {
			int gridWith = (getWindowManager().getDefaultDisplay().getWidth() - mAnchor_GV
					.getHorizontalSpacing() * 2) / 3;
			mAdapter = new SearchGridAdapter(this, mInflater, gridWith, mLatLng);
		}
		// Load-more appends the page; a fresh search replaces the data and re-attaches the adapter
		// to the grid.
		if (isLoadMore) {
			mAdapter.addData(anchor);
		} else {
			mAdapter.setData(anchor);
			mAnchor_GV.setAdapter(mAdapter);
		}
		DialogUtil.dismissProgressDialog();
		// A new listener is set on every non-empty page, but each one reads the same fields, so it
		// uses the current filters and page.
		mAnchor_GV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// isLoadFinished blocks requests after an empty page. mPage is incremented
					// before sending, so page 0 is followed by 1, 2 and so on, and a failure
					// decrements it again.
					if (!isLoadFinished) {
						mNickPage = 0;
						mPage++;
						askAnchorsFromNet(mPage, mPageSize, mRegonId,
								mProvinceId, mTagCode, true);
						LogUtils.logE(TAG, "loadMoreData askAnchorsFromNet  page = " + mPage);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 初始化两个大按钮
	 */
	private void initButton() {

		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		String titleLeft = null;
		String titleRight = null;
		// Type 1 shows the passed title on the left tab and type 2 on the right; for other types
		// both titles are null and CHOOSE_TYPE keeps its previous value.
		if (mSearchType == 1) {
			CHOOSE_TYPE = 1;
			titleLeft = mTitle;
			titleRight = "全部标签";
		} else if (mSearchType == 2) {
			CHOOSE_TYPE = 2;
			titleLeft = "全部区域";
			titleRight = mTitle;
		}
		mTextArray.add(titleLeft);
		mTextArray.add(titleRight);

		expandTabView.setValue(mTextArray, mViewArray, CHOOSE_TYPE);
	}

	private void initListener() {
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText, int codeId) {
				LogUtils.logE("SearchMoreActivityviewLeft", "根据 " + showText
						+ " 查询，codeId = " + codeId);
				// The left pick is sent as the province, and zeroing mRegonId drops the region
				// code of the initial type-1 search so the two are not combined.
				mRegionId = codeId;
				mRegonId = 0;
				onRefresh(viewLeft, showText);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(int codeId, String showText) {
				LogUtils.logE("SearchMoreActivityviewRight", "根据 " + showText
						+ " 查询，codeId = " + codeId);
				// mTagId is kept after this call, so a later left pick still filters by this tag,
				// just as the right pick keeps mRegionId.
				mTagId = codeId;
				onRefresh(viewRight, showText);
			}
		});
	}

	private void onRefresh(View view, String showText) {
		Log.d(TAG, "onRefresh,view:" + view + ",showText:" + showText);
		// Calls expandTabView.onPressBack() first, then renames the tab only if its title differs;
		// getPositon returns -1 for a view not in mViewArray, which skips the rename.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
		requestDataFromNet(showText);
	}

	/**
	 * 对两个选择项自定义条件进行请求数据
	 */
	private void requestDataFromNet(String showText) {
		// Resetting both before the request restarts paging from page 0 and reopens load-more
		// after an earlier empty page.
		mPage = 0;
		isLoadFinished = false;
		// 请求数据：区域沿用上次请求的（选了省份时为 0），省份和标签取两个选项
		askAnchorsFromNet(mPage, mPageSize, mRegonId, mRegionId, mTagId, false);
		LogUtils.logE(TAG, "根据 " + showText + " 查询，mRegionId = " + mRegionId
				+ " mTagId = " + mTagId);

	}

	private int getPositon(View tView) {
		// Matches by reference, not equals, so only the two stored tab views are found.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 点击返回
	 */
	@Override
	public void onBackPressed() {
		// finish() only runs when onPressBack() returns false; onRefresh makes the same call
		// before each filtered request.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

}
