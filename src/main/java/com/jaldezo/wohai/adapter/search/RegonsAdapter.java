/*
 * Lists regions, one row per region, with a title, a "more" button and a horizontal strip of three
 * anchor cells. The cells are inflated once for each row view and are then rebound on every
 * getView, so recycled rows reuse them. Cells with no data are blanked and made unclickable. Each
 * cell's tag holds a CenterHolder that carries the bound anchor, and the adapter itself is the
 * single click listener, which reads that anchor to open AnchorDetailActivity. The "more" button
 * opens SearchMoreActivity with type 1, the region name as title and the region code as idCode.
 */
package com.jaldezo.wohai.adapter.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.activity.search.SearchMoreActivity;
import com.jaldezo.wohai.model.search.Anchors;
import com.jaldezo.wohai.model.search.RegionAnchors;
import com.lidroid.xutils.BitmapUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RegonsAdapter extends BaseAdapter implements View.OnClickListener {
	private BitmapUtils mBitmapUtils;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<RegionAnchors> mList;
	/**
	 * Full width available to a row; setLayoutComment divides it into three cells after
	 * subtracting margins and paddings.
	 */
	private final int mDisplayWidth;

	public RegonsAdapter(Context context, LayoutInflater inflater,
			BitmapUtils bitmapUtils, List<RegionAnchors> list, int layoutWidth) {
		mContext = context;
		mInflater = inflater;
		mBitmapUtils = bitmapUtils;
		mList = list;
		mDisplayWidth = layoutWidth;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final RegionAnchors regionAnchors = mList.get(position);

		if (convertView == null) {
			// Inflating against the parent with attachToRoot false keeps the row's XML layout
			// params.
			convertView = mInflater.inflate(R.layout.list_item_regons, parent,
					false);
			TextView regon_TV = (TextView) convertView
					.findViewById(R.id.list_items_regons_regon_tv);
			ImageView more_IV = (ImageView) convertView
					.findViewById(R.id.list_items_regons_more_iv);
			LinearLayout anchor_vg = (LinearLayout) convertView
					.findViewById(R.id.anchor_vg);
			viewHolder = new ViewHolder(regon_TV, anchor_vg, more_IV);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mList != null) {
			// Adds up both the strip's and the row's horizontal padding so that three cells plus
			// the margins fit inside mDisplayWidth.
			int paddingCount = viewHolder.anchor_vg.getPaddingLeft()
					+ viewHolder.anchor_vg.getPaddingRight()
					+ convertView.getPaddingLeft()
					+ convertView.getPaddingRight();
			setLayoutComment(viewHolder.anchor_vg, regionAnchors.getAnchors(),
					paddingCount);

			if (viewHolder.regon_tv != null) {
				viewHolder.regon_tv.setText(regionAnchors.getRegion()
						.getRegion().toString());
			}

			// A fresh listener is set on each bind so that a recycled row's button uses this row's
			// region.
			viewHolder.more_IV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					Intent intent = new Intent(mContext, SearchMoreActivity.class);
					// SearchMoreActivity receives the constant 1 under "type", together with the
					// title and the region code read at tap time.
					intent.putExtra("type", 1);
					intent.putExtra("title", regionAnchors.getRegion().getRegion()
							.toString());
					intent.putExtra("idCode", regionAnchors.getRegion().getCode());

					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private void setLayoutComment(LinearLayout layout,
			List<Anchors> list, int groupPadding) {
		// 一共有3个item
		int row = 3;
		int margin = 10;
		// The 2 * margin accounts for the margins on either side of the middle cell. For example,
		// a width of 1080 with 40 of padding gives (1080 - 20 - 40) / 3 = 340, so the height is
		// 255.
		int width = (mDisplayWidth - 2 * margin - groupPadding) / row;
		// 宽:高 = 4:3
		int height = width * 3 / 4;

		// Cells are only built when the strip has fewer than three children. Recycled rows already
		// hold their cells and skip straight to binding.
		if (layout.getChildCount() < row) {
			for (int i = 0; i < row; i++) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.regon_grid_item, null);
				ImageView anchorTag_IV = (ImageView) view
						.findViewById(R.id.list_item_anchor_avatar_iv);
				TextView anchorNick_IV = (TextView) view
						.findViewById(R.id.list_item_anchor_nick_tv);
				TextView anchorLoca_IV = (TextView) view
						.findViewById(R.id.list_item_anchor_location_tv);

				// 调整宽高
				RelativeLayout.LayoutParams ImageLayoutParams = new RelativeLayout.LayoutParams(
						width, height);
				// Fresh params fix the avatar to the computed width and height regardless of the
				// sizes in the item XML.
				anchorTag_IV.setLayoutParams(ImageLayoutParams);

				// 调整组装layout的参数
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the middle cell gets side margins, which matches the 2 * margin subtracted
				// from the width.
				if (i == 1) {
					layoutParams.setMargins(margin, 0, margin, 0);
				}
				view.setLayoutParams(layoutParams);

				CenterHolder centerHolder = new CenterHolder(anchorTag_IV,
						anchorNick_IV, anchorLoca_IV);
				// Every cell shares the adapter as listener; the cell is told apart by its
				// CenterHolder tag.
				view.setOnClickListener(this);
				view.setTag(centerHolder);
				layout.addView(view);
			}
		}

		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			CenterHolder centerHolder = (CenterHolder) view.getTag();

			// A null anchor list counts as zero anchors, so every cell takes the blank branch.
			int dataCount = (list == null) ? 0 : list.size();
			// For example, a region with two anchors fills cells 0 and 1 and blanks cell 2.
			// Anchors past the third are not shown in the strip.
			if (i < dataCount) {
				view.setClickable(true);
				view.setVisibility(View.VISIBLE);
				Anchors anchors = list.get(i);

				centerHolder.nick.setVisibility(View.VISIBLE);
				centerHolder.nick.setText(anchors.getNickname());

				// A missing city shows the placeholder label instead of leaving the recycled
				// cell's old city text.
				if (anchors.getCity() == null) {
					centerHolder.city.setText("未知");

				} else {
					centerHolder.city.setText(anchors.getCity());
				}
				// The bound anchor is saved on the holder so that onClick can read it back from
				// the tapped view.
				centerHolder.anchors = anchors;// 保存这些信息

				Picasso.with(mContext)
						.load(anchors.getPhoto())
						.resize(width, height)
						.placeholder(R.drawable.placeholder_loading)
						.error(R.drawable.default_anchor_avatar)
						.into(centerHolder.avatar);
			}

			else {
				// Clearing the anchor makes onClick ignore this cell. INVISIBLE rather than GONE
				// keeps the cell's space, so the strip layout does not shift.
				centerHolder.anchors = null;

				centerHolder.nick.setVisibility(View.INVISIBLE);
				centerHolder.city.setText("未知");
				centerHolder.avatar.setImageResource(R.drawable.placeholder);
				view.setClickable(false);
			}
		}
	}

	private class ViewHolder {
		LinearLayout anchor_vg;
		TextView regon_tv;
		ImageView more_IV;

		public ViewHolder(TextView regon_tv, LinearLayout anchor_vg,
				ImageView more_IV) {
			this.regon_tv = regon_tv;
			this.anchor_vg = anchor_vg;
			this.more_IV = more_IV;
		}

	}

	private class CenterHolder {
		TextView nick;
		TextView city;

		ImageView avatar;// 大头像
		Anchors anchors;// 这个ViewGroup中携带的Anchor对象，方面在点击事件中取出数据
		
		public CenterHolder(ImageView avatar , TextView nick ,TextView city ) {
			this.avatar = avatar;
			this.nick = nick;
			this.city = city;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		CenterHolder centerHolder = (CenterHolder) v.getTag();
		// A blanked cell has a null anchor, so a tap on it does nothing.
		if (centerHolder.anchors != null) {
			Intent intent = new Intent(mContext, AnchorDetailActivity.class);
			intent.putExtra("aid", centerHolder.anchors.getAnchorId());
			mContext.startActivity(intent);
		}
	}
}
