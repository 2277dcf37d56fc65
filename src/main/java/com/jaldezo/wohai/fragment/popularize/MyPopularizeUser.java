/*
 * Shows a paged, pull-to-refresh list of popularize records of type 0 for the logged-in account,
 * with a button that copies an invite link carrying the account uid. init sets up the list and
 * calls onRefresh, which resets paging state before requestData fetches page mCurPage. A
 * successful response is merged into mPageData, pushed to ThisAdapter, reflected in the tab title
 * at index 1 and in the empty-state view, and then mCurPage is incremented. onLoadMore reuses
 * requestData with that incremented page.
 */
package com.jaldezo.wohai.fragment.popularize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.popularize.PopularizeActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.PageData;
import com.jaldezo.wohai.model.PopularizeAnchor;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class MyPopularizeUser extends BaseFragment implements XListView.IXListViewListener {
	private XListView mXListView;
	private View mNoneLogToast,mItemTitleGroup;
	private int mSizeOfPage = 20;
	/**
	 * Next zero-based page; after two successful responses with size 20 it is 2, so the request
	 * covers records 40 to 59.
	 */
	private int mCurPage;
	private ThisAdapter mAdapter;
	/**
	 * Records from all pages since the last refresh, parsed into the same model type the anchor
	 * list uses.
	 */
	private PageData<PopularizeAnchor> mPageData;

	@Override
	public int getLayoutId() {
		return R.layout.user_popularize_main;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mNoneLogToast=mView.findViewById(R.id.anchor_popularize_main_no_log) ;
		mItemTitleGroup=mView.findViewById(R.id.anchor_popularize_main_item_title);
		// Builds the invite link from a fixed prefix plus the account uid and copies it to the
		// clipboard as plain text.
		mView.findViewById(R.id.user_popularize_main_copy)
			.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StringBuilder sb=new StringBuilder();
						sb.append("http://www.appsite.example/down/invite.html?sid=");
						sb.append(WoHaiApplication.getAccountInfo().getUid());
						ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText(sb.toString(), sb.toString())); 
						Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
					}
				});
		mXListView = (XListView) mView.findViewById(R.id.anchor_popularize_main_lv);
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		onRefresh();
	}

	private void requestData() {
		// type=0 separates these records from the anchor list's type=1 on the shared endpoint.
		String url = Constants.POPULARIZE_LOG + "?page="+mCurPage+"&size="+mSizeOfPage +"&type=0&uid="+WoHaiApplication.getAccountInfo().getUid();
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url,null, new BaseHttpCallBack() {

					@Override
					public void onServiceSuccess(String result)
							throws JSONException {
						Gson gson = PublicUtils.getGson();
						Type type = new TypeToken<PageData<PopularizeAnchor>>() {
						}.getType();
						PageData<PopularizeAnchor> pageData = gson.fromJson(result, type);
						// Null after a refresh, so the first page replaces the data and later
						// pages are appended.
						if (mPageData==null) {
							mPageData = pageData;
						} else {
							mPageData.getData().addAll(pageData.getData());
						}
						if (mAdapter == null) {
							mAdapter = new ThisAdapter();
							mXListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// The last-page flag turns the load-more footer off; otherwise pulling up
						// fetches the next page.
						if (pageData.isLast()) {
							mXListView.setPullLoadEnable(false);
						}else {
							mXListView.setPullLoadEnable(true);
						}
						// Tab index 1 is titled with the server's total count.
						if (getActivity() instanceof PopularizeActivity) {
							((PopularizeActivity)getActivity()).changeTabTitle("我推广的用户  "+pageData.getTotalElements(), 1);
						}
						// The empty state depends on the total count only, not on the size of this
						// page.
						if (pageData.getTotalElements()==0) {
							mItemTitleGroup.setVisibility(View.GONE);
							mXListView.setVisibility(View.GONE);
							mNoneLogToast.setVisibility(View.VISIBLE);
						}else {
							mItemTitleGroup.setVisibility(View.VISIBLE);
							mXListView.setVisibility(View.VISIBLE);
							mNoneLogToast.setVisibility(View.GONE);
						}
						// Incremented only on success, so a failure leaves the same page to be
						// requested again.
						mCurPage++;
						mXListView.stopLoadMore();
						mXListView.stopRefresh();
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
						// Both indicators are stopped so that the list leaves its loading state
						// after an error.
						DialogUtil.showErrorToast(getContext(), statusCode, msg);
						mXListView.stopLoadMore();
						mXListView.stopRefresh();
					}

					@Override
					public Context getContext() {
						return null;
					}
				});
	}

	private class ViewHolder {
		TextView time;
		TextView nick;
		TextView income;
	}

	private class ThisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the first response arrives or right after a refresh clears the data.
			return mPageData == null ? 0 : mPageData.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return mPageData.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.user_popularize_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.user_popularize_item_time);
				holder.nick = (TextView) convertView.findViewById(R.id.user_popularize_item_nick);
				holder.income = (TextView) convertView.findViewById(R.id.user_popularize_item_income);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			PopularizeAnchor popularize=mPageData.getData().get(position);
			// Renders the registration time as month/day, for example "11/30", in the default time
			// zone.
			SimpleDateFormat format=new SimpleDateFormat("MM/dd");
			String time=format.format(new Date(popularize.getRegTime()));
			holder.time.setText(time);
			holder.nick.setText(popularize.getNickName());
			holder.income.setText(String.valueOf(popularize.getIncome()));
			return convertView;
		}
		
	}

	@Override
	public void onRefresh() {
		// Resets paging, then empties the visible list before requesting page 0.
		mCurPage=0;
		mPageData=null;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestData();
	}

	@Override
	public void onLoadMore() {
		// Requests page mCurPage, which the last successful response has already advanced.
		requestData();
	}
	
}
