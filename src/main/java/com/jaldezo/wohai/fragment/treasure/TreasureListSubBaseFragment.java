/*
 * Shows a pull-to-refresh, paged list of detail-log entries for the gid in the fragment arguments,
 * either the current period or finished periods depending on the subclass's getThisFragmentType.
 * init connects the list's refresh and load-more events to this fragment and starts with
 * onRefresh. onRefresh and onLoadMore set mCurrentPage and then call getLogDataFromService, which
 * sends one of two TreasureNet requests. On the first successful response the callback parses the
 * JSON with Gson and builds the adapter and its row layout. Later pages are added to the same
 * model, and load-more is then switched on or off from that page's isLast flag.
 */
package com.jaldezo.wohai.fragment.treasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.adapter.CustomRomAdapter;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.HaveListDataModel;
import com.jaldezo.wohai.model.treasure.DetailLogItem;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.TreasureNet;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.PublicUtils;
import com.jaldezo.wohai.widget.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
* @ClassName: TreasureListSubBaseFragment
* @Description: 本期和往期
*
 */
public abstract class TreasureListSubBaseFragment extends BaseFragment implements XListView.IXListViewListener{

	/**
	 * Values a subclass returns from getThisFragmentType. TYPE_NEW requests the current-period log
	 * and needs both gid and period arguments; TYPE_OLD requests the finished log and needs only
	 * gid.
	 */
	public static final int TYPE_NEW = 1;
	public static final int TYPE_OLD = 2;
	public XListView mListView;
	
	/**
	 * Page index sent with each request. It is 0 after a refresh, goes up by one on each load-more
	 * and goes down by one on a failed request.
	 */
	private int mCurrentPage = 0;
	private int mPageSize = 10;
	/**
	 * Stays null until the first successful response. Its null check is what decides whether a
	 * response builds the adapter or appends to the existing list.
	 */
	private CustomRomAdapter<DetailLogItem> mAdapter;
	/**
	 * Model taken from the first response; every later page is added to its content list.
	 */
	private HaveListDataModel<DetailLogItem> mDatas;
	private BitmapUtils mBitmapUtils;
	
	@Override
	public int getLayoutId() {
		return R.layout.treasure_list_list;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The listener is set before onRefresh below, so the refresh and load-more spinners
		// started by the user reach this fragment.
		mListView = (XListView) mView.findViewById(R.id.treasure_list_sub_lv);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Created only once, so running init again keeps the same image loader.
		if(mBitmapUtils == null){
			mBitmapUtils = new BitmapUtils(getActivity());
		}
		onRefresh();
	}
	
	/**
	 * The fragment type chooses both the request and the row layout. Each callback stops both
	 * spinners because one callback serves a refresh and a load-more alike.
	 */
	private void getLogDataFromService(){
		Bundle bundle = getArguments();
		switch (getThisFragmentType()) {
		case TYPE_NEW:
			// A missing gid or period argument reads as 0, because Bundle.getLong returns 0 for an
			// absent key.
			TreasureNet.getCurrentDetailLogList(bundle.getLong("gid"), bundle.getLong("period"), mCurrentPage, mPageSize, new BaseHttpCallBack() {

				@Override
				public void onServiceSuccess(String result) {
					Gson gson = PublicUtils.getGson();
					HaveListDataModel<DetailLogItem> datas = gson.fromJson(result, new TypeToken<HaveListDataModel<DetailLogItem>>() {}.getType());
					
					// The first response becomes the backing model; a later response only
					// contributes its content, and isLast below comes from the newest page.
					if(mAdapter == null){
						mDatas = datas;
						mAdapter = new CustomRomAdapter<DetailLogItem>(mDatas.getContent(), new CustomRomAdapter.ICustomRom<DetailLogItem>() {

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent, List<DetailLogItem> datas) {
								// Views are looked up only when a row is first inflated and are
								// cached in the tag, so recycled rows skip findViewById.
								ViewHolderNew holder = null;
								if(convertView == null){
									convertView = mLayoutInflater.inflate(R.layout.treasure_list_new_item, null);
									TextView date = (TextView) convertView.findViewById(R.id.treasure_list_new_main_time);
									ImageView avatar = (ImageView) convertView.findViewById(R.id.treasure_list_new_main_avatar);
									TextView name = (TextView) convertView.findViewById(R.id.treasure_list_new_main_nick);
									TextView num = (TextView) convertView.findViewById(R.id.treasure_list_new_main_num);
									holder = new ViewHolderNew(date, avatar, name, num);
									convertView.setTag(holder);
								}else{
									holder = (ViewHolderNew) convertView.getTag();
								}
								// The row is read through mDatas rather than the datas parameter.
								DetailLogItem detailLogItem = mDatas.getContent().get(position);
								
								if(detailLogItem.getCreateTime()!=null){
									// createTime is parsed as epoch milliseconds; "HH" is the
									// 24-hour clock, so 13:05 shows as 13:05.
									String d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(detailLogItem.getCreateTime())));
									holder.date.setText(d);
								}else{
									holder.date.setText("");
								}
								holder.name.setText(detailLogItem.getNickName());
								// The buy count is formatted into the _d_count string resource.
								holder.num.setText(String.format(getActivity().getString(R.string._d_count), detailLogItem.getBuyNumbers()));
								// If the avatar fails to load, the view is left as it was; if it
								// loads, the bitmap is rounded before it is shown.
								mBitmapUtils.display(holder.avatar, detailLogItem.getAvatarUrl(), new BitmapLoadCallBack<ImageView>() {

									@Override
									public void onLoadFailed(ImageView container, String uri,
											Drawable drawable) {
										
									}

									@Override
									public void onLoadCompleted(ImageView container,
											String uri, Bitmap bitmap,
											BitmapDisplayConfig config,
											BitmapLoadFrom from) {
										container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));										
									}
								});
								return convertView;
							}
						});
						mListView.setAdapter(mAdapter);
					}else{
						// Appending in place keeps the earlier pages. For example, after one
						// load-more the list holds page 0 and then page 1, up to 20 rows with a
						// page size of 10.
						mDatas.getContent().addAll(datas.getContent());
						mAdapter.setDatas(mDatas.getContent());
						// If init has run again with a new list view while mAdapter survives, the
						// adapter is attached again instead of notified.
						if(mListView.getAdapter() == null){
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
					}
					// The flag comes from the newest page, so after a refresh that returns a page
					// that is not the last, load-more comes back on.
					if(datas.isLast()){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}
				
				@Override
				public void onServiceFailure(int statusCode, String msg) {
					// On failure the page counter is rolled back, so the next load-more asks for
					// the same page again.
					if(mCurrentPage > 0){
						mCurrentPage--;
					}
					// Unlike the log tabs, this list shows the server's status and message to the
					// user.
					DialogUtil.showErrorToast(getActivity(), statusCode, msg);
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}
				
				@Override
				public Context getContext() {
					return getActivity();
				}
			});
			break;
		case TYPE_OLD:
			// The finished list is requested by gid alone, with no period.
			TreasureNet.getDoneDetailLogList(bundle.getLong("gid"), mCurrentPage, mPageSize, new BaseHttpCallBack() {

				@Override
				public void onServiceSuccess(String result) {
					Gson gson = PublicUtils.getGson();
					HaveListDataModel<DetailLogItem> datas = gson.fromJson(result, new TypeToken<HaveListDataModel<DetailLogItem>>() {}.getType());
					
					if(mAdapter == null){
						mDatas = datas;
						mAdapter = new CustomRomAdapter<DetailLogItem>(mDatas.getContent(), new CustomRomAdapter.ICustomRom<DetailLogItem>() {

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent, List<DetailLogItem> datas) {
								ViewHolderOld holder = null;
								if(convertView == null){
									convertView = mLayoutInflater.inflate(R.layout.treasure_list_old_item, null);
									TextView date = (TextView) convertView.findViewById(R.id.treasure_list_old_main_time);
									ImageView avatar = (ImageView) convertView.findViewById(R.id.treasure_list_old_main_avatar);
									TextView name = (TextView) convertView.findViewById(R.id.treasure_list_old_main_nick);
									TextView num = (TextView) convertView.findViewById(R.id.treasure_list_old_main_num);
									TextView periods = (TextView) convertView.findViewById(R.id.treasure_list_old_periods);
									TextView code = (TextView) convertView.findViewById(R.id.treasure_list_old_number);
									holder = new ViewHolderOld(date, avatar, name, num, periods, code);
									convertView.setTag(holder);
								}else{
									holder = (ViewHolderOld) convertView.getTag();
								}
								DetailLogItem detailLogItem = mDatas.getContent().get(position);
								
								// The row's own period number is formatted into the
								// treasure_current_number string.
								holder.periods.setText(String.format(getActivity().getString(R.string.treasure_current_number), detailLogItem.getCurrentPeriod()));
								
								if(detailLogItem.getAwardTime()!=null){
									// Old entries show the award time, with the same millisecond
									// parsing and 24-hour format as the new list.
									String d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(detailLogItem.getAwardTime())));
									holder.date.setText(d);
								}else{
									holder.date.setText("");
								}
								holder.name.setText(detailLogItem.getNickName());
								// Concatenating with an empty string turns the lucky number into
								// text, so setText gets a CharSequence.
								holder.code.setText(detailLogItem.getLuckyNumber()+"");
								holder.num.setText(String.format(getActivity().getString(R.string._d_count), detailLogItem.getBuyNumbers()));
								mBitmapUtils.display(holder.avatar, detailLogItem.getAvatarUrl(), new BitmapLoadCallBack<ImageView>() {

									@Override
									public void onLoadFailed(ImageView container, String uri,
											Drawable drawable) {
										
									}

									@Override
									public void onLoadCompleted(ImageView container,
											String uri, Bitmap bitmap,
											BitmapDisplayConfig config,
											BitmapLoadFrom from) {
										container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));										
									}
								});
								return convertView;
							}
						});
						mListView.setAdapter(mAdapter);
					}else{
						mDatas.getContent().addAll(datas.getContent());
						mAdapter.setDatas(mDatas.getContent());
						if(mListView.getAdapter() == null){
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
					}
					// Here the spinners are stopped before load-more is toggled; the new branch
					// does the same two steps in the opposite order.
					mListView.stopLoadMore();
					mListView.stopRefresh();
					if(datas.isLast()){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
					
				}
				
				@Override
				public void onServiceFailure(int statusCode, String msg) {
					if(mCurrentPage > 0){
						mCurrentPage--;
					}
					DialogUtil.showErrorToast(getActivity(), statusCode, msg);
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}
				
				@Override
				public Context getContext() {
					return getActivity();
				}
			});
			break;

		// Any other type sends no request, so the spinners are not stopped by a callback.
		default:
			break;
		}
		
	}

	/**
	 * Must return TYPE_NEW or TYPE_OLD for anything to load.
	 */
	protected abstract int getThisFragmentType();

	@Override
	public void onRefresh() {
		resetPage();
		getLogDataFromService();
	}

	@Override
	public void onLoadMore() {
		mCurrentPage++;
		getLogDataFromService();
	}
	
	/**
	 * On the first refresh from init, mDatas is still null and only the counter is reset.
	 */
	private void resetPage(){
		if(mDatas != null){
			// Clears the existing list in place so the adapter, which holds the same list, empties
			// with it, and tells the list so.
			mDatas.getContent().clear();
			mAdapter.notifyDataSetChanged();
		}
		mCurrentPage = 0;
	}
	
	/**
	 * Holds the six views of a finished-list row, reused through the row's tag.
	 */
	private class ViewHolderOld {
		TextView date;
		ImageView avatar;
		TextView name;
		TextView num;
		TextView periods;
		TextView code;
		public ViewHolderOld(TextView date, ImageView avatar, TextView name, TextView num, TextView periods, TextView code) {
			super();
			this.date = date;
			this.avatar = avatar;
			this.name = name;
			this.num = num;
			this.periods = periods;
			this.code = code;
		}
		
	}
	
	/**
	 * Holds the four views of a current-list row.
	 */
	private class ViewHolderNew {
		TextView date;
		ImageView avatar;
		TextView name;
		TextView num;
		public ViewHolderNew(TextView date, ImageView avatar, TextView name, TextView num) {
			super();
			this.date = date;
			this.avatar = avatar;
			this.name = name;
			this.num = num;
		}
		
	}

}
