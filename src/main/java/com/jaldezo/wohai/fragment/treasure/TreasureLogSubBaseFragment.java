/*
 * Shared base for the four log tabs. Each subclass supplies only a type code, which is sent with
 * the account uid, the page and the page size to TreasureNet.getTreasureLogByType. init builds a
 * single callback that every request reuses; the first response creates a TreasureLogAdapter, and
 * later pages are added to the same model. Refresh clears the list and asks for page 0; load-more
 * asks for the next page.
 */
package com.jaldezo.wohai.fragment.treasure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.TreasureLogAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.treasure.TreasureLogItem;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.TreasureNet;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;

/**
 * 
* @ClassName: TreasureLogSubBaseFragment
* @Description: 明细记录页面基类
*
 */
public abstract class TreasureLogSubBaseFragment extends BaseFragment implements XListView.IXListViewListener{
	
	/**
	 * Sent as the type argument of getTreasureLogByType, one value per subclass.
	 */
	public static final int TYPE_ALL = 1;
	public static final int TYPE_DOING = 2;
	public static final int TYPE_DONE = 3;
	public static final int TYPE_WIN = 4;
	
	private XListView mListView;
	private final int mSizeOfOnePage = 10;
	private int mCurrentPage = 0;
	
	private TreasureLogAdapter mAdapter;
	private HaveListDataModel<TreasureLogItem> mDatas;
	
	/**
	 * Built once in init and needed by every request, which is why onRefresh is called only after
	 * it is assigned.
	 */
	private BaseHttpCallBack mBaseHttpCallBack;
	@Override
	public int getLayoutId() {
		return R.layout.treasure_log_list;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mListView = (XListView) mView.findViewById(R.id.treasure_log_sub_lv);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mBaseHttpCallBack = new BaseHttpCallBack() {

			@Override
			public void onServiceSuccess(String result) {
				Gson gson = PublicUtils.getGson();
				HaveListDataModel<TreasureLogItem> datas = gson.fromJson(result, new TypeToken<HaveListDataModel<TreasureLogItem>>() {}.getType());
				
				if(TreasureLogSubBaseFragment.this.mAdapter == null){
					mDatas = datas;
					mAdapter = new TreasureLogAdapter(getActivity(), mLayoutInflater, mDatas);
					mListView.setAdapter(mAdapter);
				}else{
					mDatas.getContent().addAll(datas.getContent());
					// Unlike the treasure list, the adapter is given the whole model again, not
					// only its content list.
					mAdapter.setDatas(mDatas);
					if(mListView.getAdapter() == null){
						mListView.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
				// Load-more is turned off on the newest page when it is the last, and back on otherwise,
				// so a refresh restores it.
				if(datas.isLast()){
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
			
			// Failures only stop the spinners and roll the page counter back: no message is shown.
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				if(mCurrentPage > 0){
					mCurrentPage--;
				}
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

			@Override
			public Context getContext() {
				return TreasureLogSubBaseFragment.this.getActivity();
			}
		};
		onRefresh();
	}
	
	private void getLogDataFromService(){
		// Needs a logged-in account, since the uid is read from WoHaiApplication.getAccountInfo().
		TreasureNet.getTreasureLogByType(getThisFragmentType(), WoHaiApplication.getAccountInfo().getUid(), getCurrentPage(), mSizeOfOnePage, mBaseHttpCallBack);
	}
	
	protected abstract int getThisFragmentType();
	
	/**
	 * Protected so that subclasses can read the page that will be requested.
	 */
	protected int getCurrentPage(){
		return mCurrentPage;
	}
	
	/**
	 * Only the page is reset; the page size is a final 10.
	 */
	protected void resetPageAndSize(){
		mCurrentPage = 0;
	}
	
	@Override
	public void onLoadMore() {
		mCurrentPage++;
		getLogDataFromService();
	}

	@Override
	public void onRefresh() {
		// mDatas is null until the first success, so the first refresh from init skips clearing.
		if(mDatas != null){
			mDatas.getContent().clear();
			mAdapter.notifyDataSetChanged();
		}
		resetPageAndSize();
		getLogDataFromService();
	}

}
