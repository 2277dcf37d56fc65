/*
 * Family search screen built on SearchBaseActivity. It builds the paged family-list URL, renders
 * each result as a cover image and a name, and opens the member list of the tapped family. Row
 * views are recycled through a holder, and the row renderer is created once and then reused.
 */
package com.jaldezo.wohai.activity.search;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.FamilyMembersActivity;
import com.jaldezo.wohai.model.search.SearchResult;
import com.jaldezo.wohai.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @description 家族搜索Activity
 */
public class FamilySearchActivity extends SearchBaseActivity
{
	private ItemViewProduct mItemViewProduct;

	@Override
	protected String getTargetUrl(int page, int size, String keywords)
	{
		// When the keyword is empty, all families are listed page by page.
		String targetUrl = Constants.FAMILY_LIST + "?page=" + page + "&size=" + size;
		if (!TextUtils.isEmpty(keywords))
		{
			// Uri.encode escapes the ampersand, so page 1, size 10 and keyword "x&y" end with
			// ?page=1&size=10&fname=x%26y rather than adding a stray parameter.
			targetUrl += "&fname=" + Uri.encode(keywords);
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
				// Header rows are counted in position, so they are subtracted before indexing the
				// data.
				SearchResult searchResult = mAdapter.getDatas().get(position - mListView.getHeaderViewsCount());
				toFamilyList(searchResult);
			}
		};
	}

	@Override
	protected ItemViewProduct getItemViewProduct()
	{
		// Created on the first call only and returned by every later one.
		if (mItemViewProduct == null)
		{
			mItemViewProduct = new ItemViewProduct()
			{

				@Override
				public View getContentView(int position, View convertView, ViewGroup parent, List<SearchResult> datas)
				{
					ViewHolder viewHolder;
					// A row view is inflated, and its two children cached, only when no recycled
					// view is passed in.
					if (convertView == null)
					{
						viewHolder = new ViewHolder();
						convertView = getLayoutInflater().inflate(R.layout.family_item, null);
						viewHolder.imageView = (ImageView) convertView.findViewById(R.id.family_item_image);
						viewHolder.name = (TextView) convertView.findViewById(R.id.family_item_name);
						convertView.setTag(viewHolder);
					}
					else
					{
						viewHolder = (ViewHolder) convertView.getTag();
					}

					SearchResult searchResult = datas.get(position);
					// Results without a cover show the bundled default image instead of a Picasso
					// load.
					if (TextUtils.isEmpty(searchResult.getFamilyCover()))
					{
						viewHolder.imageView.setImageResource(R.drawable.familycover_default);
					}
					else
					{
						Picasso.with(FamilySearchActivity.this).load(searchResult.getFamilyCover()).into(viewHolder.imageView);
					}
					viewHolder.name.setText(searchResult.getFamilyName());
					return convertView;
				}
			};
		}
		return mItemViewProduct;
	}

	private class ViewHolder
	{
		ImageView imageView;
		TextView name;
	}

	/**
	 * 转到家族成员List
	 * 
	 * @param searchResult
	 */
	private void toFamilyList(SearchResult searchResult)
	{
		Intent intent = new Intent(this, FamilyMembersActivity.class);
		// Passes the family id and name, plus a family_search flag set to true, as extras for the
		// members screen.
		intent.putExtra("family_search", true);
		intent.putExtra("family_id", searchResult.getFamilyId());
		intent.putExtra("family_name", searchResult.getFamilyName());
		startActivity(intent);
	}

}
