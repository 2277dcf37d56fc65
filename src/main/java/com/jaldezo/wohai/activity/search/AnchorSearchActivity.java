/*
 * Anchor search screen built on SearchBaseActivity. It supplies the paged query URL, the row view
 * for each result and the click that opens the tapped anchor's detail screen. Rows reuse recycled
 * views through a holder, and avatars load from their URL as round bitmaps.
 */
package com.jaldezo.wohai.activity.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.AnchorDetailActivity;
import com.jaldezo.wohai.model.search.SearchResult;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.ImageUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * @description 显示主播
 */
public class AnchorSearchActivity extends SearchBaseActivity
{

	@Override
	protected String getTargetUrl(int page, int size, String keywords)
	{
		// When the keyword is empty the request lists anchors with no nickname filter.
		String targetUrl = Constants.ANCHOR_SEARCH_ZONGHE + "?page=" + page + "&size=" + size;
		if (!TextUtils.isEmpty(keywords))
		{
			// Uri.encode escapes the keyword, so page 2, size 20 and keyword "a b" end with
			// ?page=2&size=20&nickname=a%20b.
			targetUrl += "&nickname=" + Uri.encode(keywords);
		}
		return targetUrl;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener()
	{
		return new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(AnchorSearchActivity.this, AnchorDetailActivity.class);
				// The click position counts list header views, so they are subtracted before
				// indexing the data; with one header, position 1 maps to the first result.
				intent.putExtra("aid", mAdapter.getDatas().get(position - mListView.getHeaderViewsCount()).getAnchorId());
				startActivity(intent);
			}
		};
	}

	/**
	 * Built on the first request and reused for every later call.
	 */
	private ItemViewProduct itemViewProduct;

	@Override
	protected ItemViewProduct getItemViewProduct()
	{
		if (itemViewProduct == null)
		{
			itemViewProduct = new ItemViewProduct()
			{

				@Override
				public View getContentView(int position, View convertView, ViewGroup parent, List<SearchResult> datas)
				{
					ViewHolder viewHolder;
					// A row view is inflated, and its children cached in a holder, only when there
					// is no recycled view to reuse.
					if (convertView == null)
					{
						convertView = getLayoutInflater().inflate(R.layout.search_result_item, null);

						ImageView avatar = (ImageView) convertView.findViewById(R.id.search_result_item_avatar);
						TextView nick = (TextView) convertView.findViewById(R.id.search_result_item_nick);
						TextView state = (TextView) convertView.findViewById(R.id.search_result_item_state);
						ImageView level = (ImageView) convertView.findViewById(R.id.search_result_item_leave);

						viewHolder = new ViewHolder(avatar, nick, state, level);
						convertView.setTag(viewHolder);
					}
					else
					{
						viewHolder = (ViewHolder) convertView.getTag();
					}

					// 填充数据
					SearchResult anchor = mAdapter.getDatas().get(position);

					String avatarPath = anchor.getAvatarUrl();
					if (TextUtils.isEmpty(avatarPath))
					{
						// With no avatar URL, the bundled default is decoded and rounded directly,
						// without going through Picasso.
						viewHolder.avatar.setImageBitmap(ImageUtils.getRoundBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.default_anchor_avatar)));
					}
					else
					{
						// The round transformation runs on the loaded bitmap, and its key lets
						// Picasso cache the rounded result apart from the plain image.
						Picasso.with(AnchorSearchActivity.this).load(anchor.getAvatarUrl()).transform(mTransformation).into(viewHolder.avatar);
					}
					viewHolder.nick.setText(anchor.getNickname());
					return convertView;
				}
			};
		}
		return itemViewProduct;
	}

	/**
	 * 缓存view类
	 */
	private class ViewHolder
	{
		ImageView avatar;
		TextView nick;
		TextView state;
		ImageView level;

		public ViewHolder(ImageView avatar, TextView nick, TextView state, ImageView level)
		{
			this.avatar = avatar;
			this.nick = nick;
			this.state = state;
			this.level = level;
		}
	}

	private Transformation mTransformation = new Transformation()
	{

		@Override
		public String key()
		{
			return "round_image";
		}

		@Override
		public Bitmap transform(Bitmap source)
		{
			Bitmap result = ImageUtils.getRoundBitmap(source);
			// Picasso expects transform to recycle the source whenever it returns another bitmap;
			// here the source is recycled once getRoundBitmap has produced the result.
			source.recycle();
			return result;
		}
	};
}
