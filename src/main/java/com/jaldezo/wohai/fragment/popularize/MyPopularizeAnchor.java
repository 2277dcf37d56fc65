/*
 * Shows a paged, pull-to-refresh list of popularize records of type 1 for the logged-in account,
 * and lets the user copy a share link carrying the account uid to the clipboard. init wires the
 * list listener and calls onRefresh, which clears the page counter and the collected data before
 * requestData fetches page mCurPage. Each successful response appends its records to mPageData,
 * binds or notifies ThisAdapter, updates the host tab title and the load-more switch, and advances
 * mCurPage. onLoadMore only requests again, so it depends on the counter the previous success left
 * behind.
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

public class MyPopularizeAnchor extends BaseFragment implements XListView.IXListViewListener {
	private XListView mXListView;
	private View mNoneLogToast,mItemTitleGroup;
	/**
	 * Sent as the size query parameter; with 20, page 0 covers records 0 to 19 and page 1 covers
	 * records 20 to 39.
	 */
	private int mSizeOfPage = 20;
	/**
	 * Zero-based index of the next page to request. It is set to 0 by onRefresh and advanced only
	 * after a successful response, so a failed request is retried with the same page.
	 */
	private int mCurPage;
	private ThisAdapter mAdapter;
	/**
	 * Holds every record received since the last refresh; null means nothing has loaded yet, and
	 * ThisAdapter then reports zero rows.
	 */
	private PageData<PopularizeAnchor> mPageData;

	@Override
	public int getLayoutId() {
		return R.layout.anchor_popularize_main;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Appends the current account's uid to a fixed prefix and puts the result on the clipboard
		// as plain text, using the same string for label and content.
		mView.findViewById(R.id.anchor_popularize_main_copy)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StringBuilder sb=new StringBuilder();
						sb.append("http://g.appsite.example/wh/?channel=5&sid=");
						sb.append(WoHaiApplication.getAccountInfo().getUid());
						ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText(sb.toString(), sb.toString())); 
						Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
					}
				});
		mNoneLogToast=mView.findViewById(R.id.anchor_popularize_main_no_log) ;
		mItemTitleGroup=mView.findViewById(R.id.anchor_popularize_main_item_title);
		mXListView = (XListView) mView.findViewById(R.id.anchor_popularize_main_lv);
		// Load-more stays off until a response reports that further pages exist.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		onRefresh();
	}

	private void requestData() {
		// type=1 selects this list's records; MyPopularizeUser calls the same endpoint with
		// type=0.
		String url = Constants.POPULARIZE_LOG + "?page="+mCurPage+"&size="+mSizeOfPage +"&type=1&uid="+WoHaiApplication.getAccountInfo().getUid();
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url,null, new BaseHttpCallBack() {

					@Override
					public void onServiceSuccess(String result)
							throws JSONException {
						Gson gson = PublicUtils.getGson();
						Type type = new TypeToken<PageData<PopularizeAnchor>>() {
						}.getType();
						PageData<PopularizeAnchor> pageData = gson.fromJson(result, type);
						// The first page after a refresh becomes the data set; later pages are
						// appended, so a page received twice would be listed twice.
						if (mPageData==null) {
							mPageData = pageData;
						} else {
							mPageData.getData().addAll(pageData.getData());
						}
						// The adapter is created and attached once; later responses only notify
						// it.
						if (mAdapter == null) {
							mAdapter = new ThisAdapter();
							mXListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// The tab title at index 0 shows the server's total count, not the number
						// of rows loaded so far.
						if (getActivity() instanceof PopularizeActivity) {
							((PopularizeActivity)getActivity()).changeTabTitle("我推广的主播  "+pageData.getTotalElements(), 0);
						}
						if (pageData.isLast()) {
							mXListView.setPullLoadEnable(false);
						}else {
							mXListView.setPullLoadEnable(true);
						}
						// A total of zero hides the list and its header row and shows the
						// empty-state view instead.
						if (pageData.getTotalElements()==0) {
							mItemTitleGroup.setVisibility(View.GONE);
							mXListView.setVisibility(View.GONE);
							mNoneLogToast.setVisibility(View.VISIBLE);
						}else {
							mItemTitleGroup.setVisibility(View.VISIBLE);
							mXListView.setVisibility(View.VISIBLE);
							mNoneLogToast.setVisibility(View.GONE);
						}
						// Advanced only here, so the next onLoadMore asks for the following page.
						mCurPage++;
						// Both indicators are stopped whichever gesture started the request.
						mXListView.stopLoadMore();
						mXListView.stopRefresh();
					}

					@Override
					public void onServiceFailure(int statusCode, String msg) {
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

	/**
	 * Cached in each row's tag so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView time;
		TextView nick;
		TextView income;
		TextView sucCount;
		TextView failCount;
	}

	private class ThisAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
				convertView = mLayoutInflater.inflate(R.layout.anchor_popularize_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.anchor_popularize_item_time);
				holder.nick = (TextView) convertView.findViewById(R.id.anchor_popularize_item_nick);
				holder.income = (TextView) convertView.findViewById(R.id.anchor_popularize_item_income);
				holder.sucCount = (TextView) convertView.findViewById(R.id.anchor_popularize_item_success_count);
				holder.failCount = (TextView) convertView.findViewById(R.id.anchor_popularize_item_fail_count);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			PopularizeAnchor popularize=mPageData.getData().get(position);
			// Formats the registration time, read as epoch milliseconds, as month and day in the
			// default locale and time zone; a timestamp on 5 March shows "03/05".
			SimpleDateFormat format=new SimpleDateFormat("MM/dd");
			String time=format.format(new Date(popularize.getRegTime()));
			holder.time.setText(time);
			holder.nick.setText(popularize.getNickName());
			holder.income.setText(String.valueOf(popularize.getIncome()));
			holder.sucCount.setText(String.valueOf(popularize.getSucc_num()));
			holder.failCount.setText(String.valueOf(popularize.getFail_num()));
			return convertView;
		}
		
	}

	@Override
	public void onRefresh() {
		// Clearing mPageData makes the next response replace the list, and the notify empties the
		// visible rows at once because getCount returns 0 for null data.
		mCurPage=0;
		mPageData=null;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestData();
	}

	@Override
	public void onLoadMore() {
		requestData();
	}
	
}
