/*
 * Binds a list of tag groups to rows that each show a coloured tag tile on the left and a
 * two-by-two grid of up to four anchors on the right. The constructor works out pixel sizes once
 * from the total width, getView inflates a row only when there is no recycled view and caches its
 * children in a ViewHolder, then fills or blanks the four anchor slots on every bind. Each anchor
 * slot carries its Anchors object as the view tag, and the shared onClick reads that tag to open
 * the detail screen. Tapping the tag tile opens a "more" search screen for that tag.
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
import com.jaldezo.wohai.model.search.TagAnchors;
import com.jaldezo.wohai.utils.PublicUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WohaiListViewAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Backing data shared by getCount, getItem and getView; it may be null, which getCount reports
	 * as an empty list.
	 */
	private List<TagAnchors> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Pixel width of one grid cell, which is also the width of the left tag tile.
	 */
	private int mSmallWidth;

	/**
	 * Pixel height of the left tag tile, derived from the cell width in the constructor.
	 */
	private int mLeftViewHeight;
	/**
	 * Gap between cells in dp, turned into pixels each time it is applied.
	 */
	private final int mItemMargin = 2;
	/**
	 * Padding in dp applied on every side of the row content.
	 */
	private final int mContentViewPadding = 5;

	public WohaiListViewAdapter(Context mContext, LayoutInflater mInflater,
			List<TagAnchors> tagAnchorList, int totalWidth) {
		this.mContext = mContext;
		this.mInflater = mInflater;
		this.mList = tagAnchorList;

		// Takes off the padding on both sides and one inter-cell gap, then splits the rest into
		// three equal widths. For example, at 3 px per dp and 1080 px in total, (1080 - 15*2 - 6)
		// / 3 = 348.
		mSmallWidth = (totalWidth - PublicUtils.Dp2Px(mContext, mContentViewPadding) * 2
				- PublicUtils.Dp2Px(mContext, mItemMargin)) / 3;
		// One and a half cells plus one gap, so 348 * 3 / 2 + 6 = 528 in the example above.
		mLeftViewHeight = mSmallWidth * 3 / 2
				+ PublicUtils.Dp2Px(mContext, mItemMargin);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getCount is 0 when mList is null, so getView is only reached with a non-null list.
		final TagAnchors tagAnchors = mList.get(position);
		ViewHolder holder;
		// Sizes, margins and click listeners are set only when a row is first inflated; recycled
		// rows keep them and skip straight to the binding below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wohai_list_item, parent,
					false);
			View mContentView = convertView
					.findViewById(R.id.wohai_list_item_root);
			int padding = PublicUtils.Dp2Px(mContext, mContentViewPadding);
			mContentView.setPadding(padding, padding, padding, padding);

			int mItemMarginInt = PublicUtils.Dp2Px(mContext, mItemMargin);
			LinearLayout tag_RL = (LinearLayout) convertView
					.findViewById(R.id.wohai_list_item_tag_group);
			ImageView anchorTag_IV = (ImageView) convertView
					.findViewById(R.id.wohai_list_item_tag_iv);

			LinearLayout gridView = (LinearLayout) convertView
					.findViewById(R.id.wohai_list_item_grid_group);

			LinearLayout.LayoutParams mLeftViewLayoutParam = new LinearLayout.LayoutParams(
					mSmallWidth, mLeftViewHeight);
			RelativeLayout anchorGroupTL = (RelativeLayout) convertView
					.findViewById(R.id.wohai_list_item_tl_group);

			RelativeLayout anchorGroupTR = (RelativeLayout) convertView
					.findViewById(R.id.wohai_list_item_tr_group);

			RelativeLayout anchorGroupBL = (RelativeLayout) convertView
					.findViewById(R.id.wohai_list_item_bl_group);

			RelativeLayout anchorGroupBR = (RelativeLayout) convertView
					.findViewById(R.id.wohai_list_item_br_group);

			ImageView avatarTL = (ImageView) convertView
					.findViewById(R.id.list_items_anchor_avatar_iv_1);

			ImageView avatarTR = (ImageView) convertView
					.findViewById(R.id.list_items_anchor_avatar_iv_2);

			ImageView avatarBL = (ImageView) convertView
					.findViewById(R.id.list_items_anchor_avatar_iv_3);

			ImageView avatarBR = (ImageView) convertView
					.findViewById(R.id.list_items_anchor_avatar_iv_4);

			TextView nickTL = (TextView) convertView
					.findViewById(R.id.list_items_anchor_nick_tv_1);

			TextView nickTR = (TextView) convertView
					.findViewById(R.id.list_items_anchor_nick_tv_2);

			TextView nickBL = (TextView) convertView
					.findViewById(R.id.list_items_anchor_nick_tv_3);

			TextView nickBR = (TextView) convertView
					.findViewById(R.id.list_items_anchor_nick_tv_4);

			// One listener serves all four slots, and the slot's tag decides what it opens.
			anchorGroupTL.setOnClickListener(this);
			anchorGroupTR.setOnClickListener(this);
			anchorGroupBL.setOnClickListener(this);
			anchorGroupBR.setOnClickListener(this);

			holder = new ViewHolder(tag_RL, anchorTag_IV, avatarTL, avatarTR,
					avatarBL, avatarBR, nickTL, nickTR, nickBL, nickBR,
					anchorGroupTL, anchorGroupTR, anchorGroupBL, anchorGroupBR);
			tag_RL.setLayoutParams(mLeftViewLayoutParam);

			LinearLayout.LayoutParams gridLL = (LinearLayout.LayoutParams) gridView
					.getLayoutParams();
			// Spaces the grid away from the tag tile by one gap.
			gridLL.setMargins(mItemMarginInt, 0, 0, 0);

			LinearLayout.LayoutParams groupTRParams = (LinearLayout.LayoutParams) anchorGroupTR
					.getLayoutParams();
			// The right-hand cells get a left gap, the bottom cells get a top gap, and the
			// bottom-right cell gets both, which spaces out the two-by-two grid.
			groupTRParams.setMargins(mItemMarginInt, 0, 0, 0);

			LinearLayout.LayoutParams groupBRParams = (LinearLayout.LayoutParams) anchorGroupBR
					.getLayoutParams();
			groupBRParams.setMargins(mItemMarginInt, mItemMarginInt, 0, 0);

			LinearLayout.LayoutParams groupBLParams = (LinearLayout.LayoutParams) anchorGroupBL
					.getLayoutParams();
			groupBLParams.setMargins(0, mItemMarginInt, 0, 0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 这里进行显示数据
		List<Anchors> anchorsList = tagAnchors.getAnchors();
		int anchorSize = anchorsList == null ? 0 : anchorsList.size();
		int placeholderSize = 4 - anchorSize;
		// The anchor order fills the slots top-left, top-right, bottom-left, then bottom-right,
		// following the holder arrays.
		for (int i = 0; i < anchorSize; i++) {
			Anchors anchors = anchorsList.get(i);
			holder.groups[i].setTag(anchors);
			holder.nicks[i].setVisibility(View.VISIBLE);
			holder.nicks[i].setText(anchors.getNickname());
			Picasso.with(mContext).load(anchors.getPhoto())
					.placeholder(R.drawable.placeholder_loading)
					.error(R.drawable.default_anchor_avatar)
					.into(holder.avatars[i]);
		}
		// A recycled row still holds the previous tag's anchors, so the unused slots are blanked
		// and their tags cleared. With one anchor, slots 1 to 3 are reset. When placeholderSize is
		// zero or negative the loop does not run.
		for (int i = 0; i < placeholderSize; i++) {
			holder.nicks[i + anchorSize].setText("");
			holder.nicks[i + anchorSize].setVisibility(View.INVISIBLE);
			holder.avatars[i + anchorSize]
					.setImageResource(R.drawable.placeholder);
			// A null tag makes onClick ignore taps on this empty slot.
			holder.groups[i + anchorSize].setTag(null);
		}

		String imgUrl = tagAnchors.getTag().getImgUrl().toString();
		Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.loading)
				.into(holder.tagIV);

		// Runs on every bind, so the colour and the tile's click target always match the current
		// position and data.
		setTagColorBg(position, tagAnchors, holder.tagGroup);

		return convertView;
	}

	private void setTagColorBg(final int pos, final TagAnchors tagAnchors,
			LinearLayout tag_rl) {
		// Only positions 0 to 5 set a colour; any later position leaves the background as it
		// already is.
		switch (pos) {
		case 0:
			tag_rl.setBackgroundColor(mContext.getResources().getColor(
					R.color.home_tag_bg_color_one));
			break;
		case 1:
			tag_rl.setBackgroundColor(mContext.getResources().getColor(
					R.color.home_tag_bg_color_two));
			break;
		case 2:
			tag_rl.setBackgroundColor(mContext.getResources().getColor(
					R.color.home_tag_bg_color_three));
			break;
		case 3:
			tag_rl.setBackgroundColor(mContext.getResources().getColor(
					R.color.home_tag_bg_color_four));
			break;
		case 4:
			tag_rl.setBackgroundColor(mContext.getResources().getColor(
					R.color.home_tag_bg_color_five));
			break;
		case 5:
			tag_rl.setBackgroundColor(mContext.getResources().getColor(
					R.color.home_tag_bg_color_six));
			break;
		default:
			break;
		}

		// A new listener is set on each bind so that it captures this row's tagAnchors rather than
		// a recycled one.
		tag_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
				Intent service = new Intent(mContext, SearchMoreActivity.class);
				// The extras type 2, title and idCode are what the search screen receives for a
				// tag.
				service.putExtra("type", 2);
				service.putExtra("title", tagAnchors.getTag().getTitle());
				service.putExtra("idCode", tagAnchors.getTag().getId());
				mContext.startActivity(service);
			}
		});
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById. Index 0 to 3 in each
	 * array is top-left, top-right, bottom-left, bottom-right, the same order getView fills.
	 */
	private class ViewHolder {
		LinearLayout tagGroup;
		ImageView tagIV;

		ImageView[] avatars = new ImageView[4];
		TextView[] nicks = new TextView[4];
		RelativeLayout[] groups = new RelativeLayout[4];

		public ViewHolder(LinearLayout tagGroup, ImageView tagIV,
				ImageView avatarTL, ImageView avatarTR, ImageView avatarBL,
				ImageView avatarBR, TextView nickTL, TextView nickTR,
				TextView nickBL, TextView nickBR, RelativeLayout groupTL,
				RelativeLayout groupTR, RelativeLayout groupBL,
				RelativeLayout groupBR) {
			avatars[0] = avatarTL;
			avatars[1] = avatarTR;
			avatars[2] = avatarBL;
			avatars[3] = avatarBR;

			nicks[0] = nickTL;
			nicks[1] = nickTR;
			nicks[2] = nickBL;
			nicks[3] = nickBR;

			groups[0] = groupTL;
			groups[1] = groupTR;
			groups[2] = groupBL;
			groups[3] = groupBR;

			this.tagGroup = tagGroup;
			this.tagIV = tagIV;
		}
	}

	@Override
	public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
		// The tag is the Anchors object set in getView, or null for an empty slot.
		Anchors tag = (Anchors) v.getTag();
		if (tag != null) {
			startIntent(tag);
		}
	}

	private void startIntent(Anchors tag) {
		Intent mIntent = new Intent(mContext, AnchorDetailActivity.class);
		// Passes only the anchor id to the detail screen under the key "aid".
		mIntent.putExtra("aid", tag.getAnchorId());
		mContext.startActivity(mIntent);
	}
}
