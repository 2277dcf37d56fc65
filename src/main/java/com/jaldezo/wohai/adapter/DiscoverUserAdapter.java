/*
 * Shows nearby users as cards with a rounded avatar, a nickname, a wealth label derived from their
 * coin count, their distance from the device's stored location, and optional medal icons on the
 * first three rows. The constructor reads the location once from the "location" preferences, and
 * setLatLng can replace it; without a location the distance reads "未知". cleanData and addData
 * mutate the data list in place, and getView recycles rows through a ViewHolder kept in each row's
 * tag.
 */
package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.DiscoverUser;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.LocationUtil;
import com.jaldezo.wohai.utils.PublicUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * 附近用户适配器
 */
public class DiscoverUserAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private List<DiscoverUser> mDatas;

	private boolean showRanking = false;
	
	private Context mContext;
	
	/**
	 * Picasso transformation that rounds avatars; the key "round" keeps these results apart in
	 * Picasso's cache from untransformed loads of the same URL. The source is recycled after
	 * rounding, so getRoundBitmap must return a new bitmap.
	 */
	private Transformation mTransformation = new Transformation() {
		
		@Override
		public Bitmap transform(Bitmap source) {
			Bitmap resultBt = ImageUtils.getRoundBitmap(source);
			source.recycle();
			return resultBt;
		}
		
		@Override
		public String key() {
			return "round";
		}
	};
	
	// 用户在本地存储的位置信息
	private LatLng mLatLng;
	
	public DiscoverUserAdapter(LayoutInflater layoutInflater, List<DiscoverUser> datas, Context context) {
		this.mLayoutInflater = layoutInflater;
		this.mDatas = datas;
		this.mContext = context;
		// Coordinates are stored as strings, with "0" marking a missing value; only latitude is
		// checked, and a non-numeric value makes Double.valueOf throw.
		SharedPreferences preferences = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		String latitude = preferences.getString("latitude", "0");
		String longitude = preferences.getString("longitude", "0");
		if (!latitude.equals("0")) {
			mLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		}
	}
	
	// 是否显示前三名的排行图标
	public void setShowRanking(boolean flag) {
		showRanking = flag;
	}
	
	public List<DiscoverUser> getDatas() {
		return mDatas;
	}
	
	/**
	 * Clears the list in place, so the caller's list empties too; neither this nor addData
	 * notifies the list view.
	 */
	public void cleanData() {
		if (mDatas != null) {
			mDatas.clear();
		}
	}
	
	public void addData(List<DiscoverUser> datas) {
		if (mDatas != null) {
			mDatas.addAll(datas);
		} else {
			// When there is no list yet, the passed list is adopted by reference rather than
			// copied.
			mDatas = datas;
		}
	}
	
	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.discover_item, null);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.discover_item_avatar);
			TextView nick = (TextView) convertView.findViewById(R.id.discover_item_nick_tv);
			TextView distance  = (TextView) convertView.findViewById(R.id.discover_item_distance_tv);
			TextView haiCoin  = (TextView) convertView.findViewById(R.id.discover_item_hai_coin_tv);
			CardView cardView  =  (CardView) convertView.findViewById(R.id.discover_item_card);
			ImageView ranking = (ImageView) convertView.findViewById(R.id.discover_item_ranking);
			viewHolder = new ViewHolder(avatar, nick, distance, haiCoin, cardView, ranking);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The else branch hides the icon explicitly because a recycled row may still show a medal
		// from an earlier position.
		if (showRanking && position < 3) {
			int tem = R.drawable.rank1;
			switch (position) {
			case 0:
				tem = R.drawable.rank1;
				break;
			case 1:
				tem = R.drawable.rank2;
				break;
			case 2:
				tem = R.drawable.rank3;
				break;
			}
			viewHolder.ranking.setVisibility(View.VISIBLE);
			viewHolder.ranking.setImageResource(tem);
		} else {
			viewHolder.ranking.setVisibility(View.GONE);
		}
		DiscoverUser discoverUser = mDatas.get(position);
		
		// show user icon
		Picasso.with(mContext).load(discoverUser.getAvatarUrl()).transform(mTransformation).into(viewHolder.avatar);
		
		// show user hai coin
		String haiCoinString ;
		long haicoin = discoverUser.getHaicoin();
		// Example: 5,000,000 coins fails the first test and passes the second, giving "百万富翁";
		// anything at or above 100,000,000 gets "亿万富翁".
		if (haicoin < 1000000) {
			haiCoinString = "万元户";
		} else if (haicoin < 10000000) {
			haiCoinString = "百万富翁";
		} else if (haicoin < 100000000) {
			haiCoinString = "千万富翁";
		} else {
			haiCoinString = "亿万富翁";
		}
		viewHolder.haiCoin.setText(haiCoinString);
		
		// show user nick name
		viewHolder.nick.setText(discoverUser.getNickname());
		
		// show user distance
		double distance = 0;
		// Distance runs from the stored location to the user's own coordinates and is formatted by
		// LocationUtil.
		if (mLatLng != null) {
			distance = PublicUtils.getDistance(mLatLng, new LatLng(discoverUser.getLatitude(), discoverUser.getLongitude()));
			viewHolder.distance.setText(LocationUtil.getDistanceString(distance));
		} else {
			viewHolder.distance.setText("未知"); 
		}
		
		return convertView;
	}

	/**
	 * Takes effect on the next bind, so callers refresh the list to redraw distances.
	 */
	public void setLatLng(LatLng latLng) {
		mLatLng = latLng;
	}
	
	
	private class ViewHolder {
		
		ImageView avatar;
		
		TextView nick;
		
		TextView distance;
		
		CardView cardView;
		
		ImageView ranking;
		
		TextView haiCoin;
		

		public ViewHolder(ImageView avatar, TextView nick, TextView distance, TextView haiCoin, CardView cardView,
				ImageView ranking) {
			this.avatar = avatar;
			this.nick = nick;
			this.distance = distance;
			this.haiCoin = haiCoin;
			this.cardView = cardView;
			this.ranking = ranking;
		}
		
	}

}
