/*
 * Two-column region picker: it requests the region list from the server, shows the regions in the
 * left list and the provinces of the chosen region in the right list, and passes a picked
 * province's name and code to an OnSelectListener. Each constructor runs init, which inflates the
 * layout, sends the request and applies the default selections. The adapters are attached only
 * when the success callback parses a non-empty list and calls setAdapter. setAdapter fills groups
 * and the index-keyed children map, and both click listeners work through childrenItem, the one
 * list that backs the right-hand adapter.
 */
package com.jaldezo.wohai.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.search.ViewLeftAdapter;
import com.jaldezo.wohai.model.search.ProvinceSize;
import com.jaldezo.wohai.model.search.RegionProvince;
import com.jaldezo.wohai.model.search.RegonsSize;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.LogUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.networkbench.com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewLeft extends LinearLayout implements ViewBaseAction {
	private Context context;
	private ListView plateListView;
	private ListView regionListView;
	// 区域分组显示
	private ArrayList<RegionProvince> groups = new ArrayList<>();
	/**
	 * Backing list of the province adapter; it is refilled in place rather than replaced, so the
	 * adapter shows the newly chosen region's provinces after notifyDataSetChanged.
	 */
	private LinkedList<RegionProvince> childrenItem = new LinkedList<RegionProvince>();
	/**
	 * Provinces of each region, keyed by that region's index in groups; index 0 holds the
	 * all-regions entry that setAdapter adds.
	 */
	private SparseArray<LinkedList<RegionProvince>> children = new SparseArray<LinkedList<RegionProvince>>();
	// 区域当前选中的位置
	private int tEaraPosition = 0;
	// 城市当前选中的位置
	private int tBlockPosition = 0;
	private OnSelectListener mOnSelectListener;
	/**
	 * Label returned by getShowText; it starts as the literal "不限" and is overwritten when data
	 * arrives or a province is clicked.
	 */
	private String showString = "不限";
	private ViewLeftAdapter earaListViewAdapter;

	private ArrayList<RegonsSize> mRegonsList;
	private String TAG = "ViewLeft";
	private ViewLeftAdapter plateListViewAdapter;
	// 全国类城市集合
	private ArrayList<ProvinceSize> allProvince;
	private int mPageSize = 0;
	/**
	 * Code of the last clicked province, passed to the listener together with showString.
	 */
	private int codeId;

	public ViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ViewLeft(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		initView();
		initData();
		// Runs right after the request is sent, while the adapters are still unset until
		// setAdapter runs, so these positions may apply to lists that are still empty.
		setDefaultSelect();

	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
	}

	private void initData() {
		askRegonsAllFromNet();
	}

	/**
	 * 请求接口，区域和市数据
	 */
	private void askRegonsAllFromNet() {
		// mPageSize is never changed here, so the size query parameter is sent as 0.
		String url = Constants.getBaseUrl(false) + "/lbs/regions?size="
				+ mPageSize;

		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null,
				new BaseHttpCallBack() {

					@Override
					public void onServiceSuccess(String result) {
						Gson gson = PublicUtils.getGson();
						LogUtils.logE(TAG, "result:" + result.toString());
						try {
							// If parsing throws, mRegonsList keeps its earlier value (null before
							// the first success), and the check below then skips setAdapter.
							mRegonsList = gson.fromJson(
									result,
									new TypeToken<List<RegonsSize>>() {
									}.getType());
							LogUtils.logE(TAG, mRegonsList.toString());
						} catch (Exception e) {
							// 解析失败时忽略
						}
						if (mRegonsList != null && mRegonsList.size() > 0) {
							setAdapter(mRegonsList);
						}
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						LogUtils.logE(TAG, "onServiceFailure:" + statusCode);

					}

					@Override
					public Context getContext() {
						return ViewLeft.this.getContext();
					}
				});
	}

	/**
	 * 设置适配器
	 * 
	 * @param mRegonsList
	 */
	private void setAdapter(final ArrayList<RegonsSize> mRegonsList) {
		// Rebuilt on each call; it gathers every province of every region so that the all-regions
		// entry can list them all.
		allProvince = new ArrayList<ProvinceSize>();
		int childAnchorCount = 0;
		int parentAnchorCount = 0;
		// 把各个区域的数据分别添加到各自的list里面
		for (int i = 0; i < mRegonsList.size(); i++) {
			// 区域数据
			RegonsSize mRegonsSize = mRegonsList.get(i);
			// 各个区域数量累加
			parentAnchorCount = parentAnchorCount + mRegonsSize.getSize();
			ArrayList<ProvinceSize> mProvinces = mRegonsSize.getProvinces();
			for (int j = 0; j < mProvinces.size(); j++) {
				ProvinceSize mProvinceSize = mProvinces.get(j);
				RegionProvince mRegionProvinceItem = new RegionProvince();
				mRegionProvinceItem.setName(mProvinceSize.getProvince());
				mRegionProvinceItem.setSize(mProvinceSize.getSize());
				mRegionProvinceItem.setCode(mProvinceSize.getCode());
				// 计算全部城市数量
				childAnchorCount += mProvinceSize.getSize();

				allProvince.add(mProvinceSize);
			}

		}
		// 给集合加一条全部城市数据
		ProvinceSize mProvinceSize = new ProvinceSize();
		// Province sizes and region sizes are summed separately. For example, region A (size 3;
		// provinces p1=2, p2=1) and region B (size 5; p3=5) give an all-provinces entry of 2+1+5=8
		// and an all-regions entry of 3+5=8. The two totals differ whenever a region's size is not
		// the sum of its provinces' sizes.
		mProvinceSize.setSize(childAnchorCount);
		mProvinceSize.setCode(0);
		mProvinceSize.setProvince("全部");
		// Placed at index 0 so that the all-regions group lists the all-provinces entry (code 0)
		// first, followed by p1, p2 and p3 in the example.
		allProvince.add(0, mProvinceSize);
		// 给集合中添加一条区域数据全部
		RegonsSize mAllRegonsSize = new RegonsSize();
		mAllRegonsSize.setCode(0);
		mAllRegonsSize.setSize(parentAnchorCount);
		mAllRegonsSize.setRegion("全部");
		mAllRegonsSize.setProvinces(allProvince);
		// This changes the list passed in, which is the mRegonsList field itself. The loop below
		// therefore sees this all-regions entry at index 0.
		mRegonsList.add(0, mAllRegonsSize);

		for (int i = 0; i < mRegonsList.size(); i++) {
			RegonsSize regonsSize = mRegonsList.get(i);
			RegionProvince regionProvince = new RegionProvince();
			regionProvince.setName(regonsSize.getRegion());
			regionProvince.setSize(regonsSize.getSize());
			regionProvince.setCode(regonsSize.getCode());
			groups.add(regionProvince);

			ArrayList<ProvinceSize> mProvinces = regonsSize.getProvinces();
			// 每个区域分组下面的数据放到一个集合
			LinkedList<RegionProvince> tItem = new LinkedList<RegionProvince>();
			// Registered before it is filled; the same list object is stored, so the items added
			// below are reachable through children.get(i).
			children.put(i, tItem);
			for (int j = 0; j < mProvinces.size(); j++) {
				ProvinceSize mProvinceSize2 = mProvinces.get(j);
				RegionProvince mRegionProvinceItem = new RegionProvince();
				mRegionProvinceItem.setName(mProvinceSize2.getProvince());
				mRegionProvinceItem.setSize(mProvinceSize2.getSize());
				mRegionProvinceItem.setCode(mProvinceSize2.getCode());
				tItem.add(mRegionProvinceItem);
			}

		}

		earaListViewAdapter = new ViewLeftAdapter(context, groups,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector, 0);
		earaListViewAdapter.setTextSize(14);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter
				.setOnItemClickListener(new ViewLeftAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Ignores positions that have no children entry. The clicked region's
						// provinces are copied into childrenItem, the list the province adapter
						// already holds, so no new adapter is needed.
						if (position < children.size()) {
							childrenItem.clear();
							childrenItem.addAll(children.get(position));
							plateListViewAdapter.notifyDataSetChanged();
						}
					}
				});
		// Seeds the province column with the provinces of the initially selected region, which is
		// index 0 (all regions) by default.
		if (tEaraPosition < children.size()) {
			childrenItem.addAll(children.get(tEaraPosition));
		}

		plateListViewAdapter = new ViewLeftAdapter(context, childrenItem,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector, 1);
		plateListViewAdapter.setTextSize(14);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter
				.setOnItemClickListener(new ViewLeftAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Reads from childrenItem, so the name and code belong to the region
						// currently shown in the right column.
						showString = childrenItem.get(position).getName();
						codeId = childrenItem.get(position).getCode();
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString, codeId);
						}
					}
				});
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition).getName();
		}
		// If no province sits at tBlockPosition, showString is still the initial "不限", and it
		// becomes an empty string here.
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}

	}

	/**
	 * Only scrolls each list to the stored index; the highlighted item is set separately through
	 * setSelectedPositionNoNotify in setAdapter.
	 */
	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	public interface OnSelectListener {
		void getValue(String showText, int id);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		return showString;
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

}
