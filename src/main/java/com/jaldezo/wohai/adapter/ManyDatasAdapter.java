/*
 * Lays out a flat list as rows of a fixed number of cells. Each row is a horizontal LinearLayout
 * whose cells get equal weight and share its width. Subclasses draw one cell in getLineItemView,
 * given its flat data index. On first creation that method receives a null view and parent and its
 * result is added to the row; on reuse it receives the existing cell and row and must update that
 * cell in place, because the return value is ignored.
 */
package com.jaldezo.wohai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 一个Item有多个数据
 */
public abstract class ManyDatasAdapter<T> extends BaseAdapter {

	private int mDataCount;// 每个item中，数据的数量

	protected List<T> mDatas;// 数据

	private Context mContext;

	public ManyDatasAdapter(int count, List<T> datas, Context context) {
		this.mDataCount = count;
		this.mDatas = datas;
		this.mContext = context;
	}

	/**
	 * Rounds up: 7 items at 3 per row give (7 + 2) / 3 = 3 rows, with the last row holding one
	 * item.
	 */
	@Override
	public int getCount() {
		if (mDatas == null) {
			Log.w("ManyDatasAdapter", "getCount data is null!");
			return 0;
		} else {
			// 行数 = 数据总数 / 每行数据数量，向上取整
			return (mDatas.size() + mDataCount - 1) / mDataCount;
		}
	}

	public void addDatas(List<T> datas) {
		// Appends to the current list, which must already be set, because a null list is not
		// replaced here.
		mDatas.addAll(datas);
	}

	public void setmDatas(List<T> mDatas) {
		this.mDatas = mDatas;
	}

	public List<T> getmDatas() {
		return mDatas;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position	参数代表第几个Item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {// 第一次加载，需要创建

			// 一个Item就是一行，所以宽度设置match_parent
			convertView = new LinearLayout(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			for (int i = 0; i < mDataCount; i++) { // 每个Item中有几个数据
				// Example: with 3 cells per row, row 2 asks for indices 6, 7 and 8; indices past
				// the end of the data still get a cell, so getLineItemView must accept them.
				int itemIndex = mDataCount * position + i;

				// 根据Index获取一个某个位置数据的Item画面
				View itemView = getLineItemView(itemIndex, null, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight = 1f;
				// 将每个数据的Item画面添加到同一行
				((LinearLayout) convertView).addView(itemView, lp);
			}
		} else {// 存在直接用，节省内存

			LinearLayout layout = (LinearLayout) convertView;
			// The children are exactly the mDataCount cells created on first use, so the same
			// indices are recomputed for them.
			for (int i = 0; i < layout.getChildCount(); i++) {
				int itemIndex = mDataCount * position + i;
				// Trailing cells past the data end are rebound too, as on first creation, so
				// getLineItemView clears what they showed before.
				View childView = layout.getChildAt(i);
				getLineItemView(itemIndex, childView, layout);
			}

		}

		return convertView;
	}

	public abstract View getLineItemView(int itemIndex, View convertView, ViewGroup parent);

}
