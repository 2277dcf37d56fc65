/*
 * Shows all families in a three-column grid, loading them from FamilyNet one page at a time and
 * adding each new page to the end of one list. init sends the first request, then the scroll
 * listener asks for the next page when the grid comes to rest on its last item. isLoadFinished
 * gates that listener: each request sets it, and the response clears it unless the server reports
 * the last page. Tapping a cell opens FamilyMembersActivity for that family.
 */
package com.jaldezo.wohai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.activity.FamilyMembersActivity;
import com.jaldezo.wohai.activity.search.FamilySearchActivity;
import com.jaldezo.wohai.base.BaseFragment;
import com.jaldezo.wohai.model.Family;
import com.jaldezo.wohai.model.PageData;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.FamilyNet;
import com.jaldezo.wohai.utils.PublicUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AllFamilyFragment extends BaseFragment{
	
	@ViewInject(R.id.fragment_all_family_grid_view)
	private GridView mAnchor_GV;
	/**
	 * Screen width in pixels, read once in init; getView uses it to size every cover image as a
	 * square that fills one column.
	 */
	private int mWindowWidth;
	private List<Family> mData;
    private ThisAdapter mThisAdapter;
    /**
     * True while a request is out or after the last page, so the scroll listener asks for no page.
     */
    private boolean isLoadFinished = true;
	private int mCurrentPage = 0;
	private int mPageSize = 20;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_all_family;
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView.findViewById(R.id.fragment_all_family_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTrace.onClickEvent(view);
				startActivity(new Intent(getActivity(),FamilySearchActivity.class));
			}
		});
		
		// getView divides the free width by getNumColumns, so changing this count also resizes the
		// images.
		mAnchor_GV.setNumColumns(3);
		mWindowWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Sent before the scroll listener is attached. isLoadFinished starts true, so scrolling
		// does nothing until this first response arrives.
		requestFamilyData();	
		
		mAnchor_GV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling has stopped with the last cell visible. getCount
				// is 0 before any data, so the check alone would not block an early request, which
				// is why the flag is also tested.
				if (scrollState == SCROLL_STATE_IDLE	&& view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadFinished) {
					requestFamilyData();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		/**
		 * 点击进入家族成员列表
		 */
		mAnchor_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mData directly, because the adapter's getCount is mData.size().
				Family family = mData.get(position);
				toFamilyList(family);
			}
		});
		
	}
	
	 /**
     * 去family
     */
    private void toFamilyList(Family searchResult) {
        Intent intent = new Intent(getActivity(), FamilyMembersActivity.class);
        // FamilyMembersActivity reads these extras; family_search marks the launch as coming from
        // a family list, not from the live room.
        intent.putExtra("family_search", true);
        intent.putExtra("family_id", searchResult.getId());
        intent.putExtra("family_name", searchResult.getFamilyName());
        startActivity(intent);
    }
	 /**
     * 网络请求《查询所有家族》
     */
    private void requestFamilyData() {
        isLoadFinished = true;
        FamilyNet.familyList(mCurrentPage, mPageSize, new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) throws JSONException {
				Gson gson = PublicUtils.getGson();
				Type type = new TypeToken<PageData<Family>>() {}.getType();
                PageData<Family> pageData = NBSGsonInstrumentation.fromJson(gson, result, type);
                // The list is created on the first success only. Later pages go on the end.
                if (mData == null) {
                	mData = new ArrayList<Family>();
                }
                mData.addAll(pageData.getData());
                // The page advances only on success. A failed page is requested again on the next
                // qualifying scroll.
                mCurrentPage++;
                // A true isLast leaves the scroll listener off for the rest of this fragment's
                // life.
                isLoadFinished = pageData.isLast();
                // The adapter is created and attached on the first success only; later pages just
                // notify it, which keeps the scroll position.
                if (mThisAdapter == null) {
                	mThisAdapter = new ThisAdapter();
                	mAnchor_GV.setAdapter(mThisAdapter);
                }else {
                	mThisAdapter.notifyDataSetChanged();
                }
			}
			@Override
			public void onServiceFailure(int statusCode, String msg) {
				// Clearing the flag lets the next idle scroll at the bottom retry the same
				// mCurrentPage.
				isLoadFinished = false;
			}
			@Override
			public Context getContext() {
				return null;
			}
		});
	}
    
    private class ThisAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// mData stays null until the first successful response, so the grid shows nothing
			// before then.
			return mData==null?0:mData.size();
		}
		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.family_all_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.family_all_item_image);
				// Free width split evenly across the columns, with integer division. Example:
				// width 1080, padding 10 on each side, spacing 10, 3 columns gives (1080 - 10 - 10
				// - 10*2) / 3 = 346.
				int imageWidth = (mWindowWidth - mAnchor_GV.getPaddingLeft() - mAnchor_GV.getPaddingRight() - (mAnchor_GV.getHorizontalSpacing()*(mAnchor_GV.getNumColumns()-1)))/mAnchor_GV.getNumColumns();
				LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
				holder.imageView.setLayoutParams(imageViewParams);
				holder.name = (TextView) convertView.findViewById(R.id.family_all_item_name);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Family family = mData.get(position);
			holder.name.setText(family.getFamilyName());
			String imgUrl = family.getFamilyCover();
			// With no cover URL the default drawable is set explicitly, so a recycled cell does
			// not keep the previous family's image.
			if (TextUtils.isEmpty(imgUrl)) {
				holder.imageView.setImageResource(R.drawable.familycover_default);
			}else {
				Picasso.with(getActivity()).load(family.getFamilyCover()).into(holder.imageView);
			}
			return convertView;
		}
    }
    

	private class ViewHolder {
		ImageView imageView;
		TextView name;
	}
}
