/*
 * Backs a selectable list of region names with counts, taking data from mList when it is set and
 * from the name and count arrays otherwise. Selection is tracked as a name, selectedText, and a
 * row is highlighted when its name equals that text, not when its position matches. A tap first
 * updates the selection and refreshes, then reports the row's name view and position to the
 * registered OnItemClickListener. With tag 0 the rows show an arrow and the selected row's text
 * color is left unchanged; any other tag hides the arrow and colors the selected name with
 * main_pink.
 */
package com.jaldezo.wohai.adapter.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.search.RegionProvince;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

public class ViewLeftAdapter extends BaseAdapter {
	private Context mContext;

	private List<RegionProvince> mList;
	private String[] mNameArr;
	private int[] mNumArr;
	/**
	 * -1 means nothing is selected; getSelectedPosition also returns -1 when this is out of range.
	 */
	private int selectedPos = -1;
	private float textSize;
	private String selectedText = "";

	private int normalDrawbleId;
	private Drawable selectedDrawble;

	private OnItemClickListener mOnItemClickListener;
	private LayoutInflater mInflater;
	int tag;

	public ViewLeftAdapter(Context context, List<RegionProvince> list,
			int selectedDrawbleId, int normalDrawbleId, int tag) {
		mContext = context;
		mList = list;
		this.normalDrawbleId = normalDrawbleId;
		this.tag = tag;
		selectedDrawble = mContext.getResources().getDrawable(
				selectedDrawbleId);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_area_parent_item,parent, false);
			TextView name_TV = (TextView) convertView.findViewById(R.id.search_area_parent_item_erea_tv);
			TextView num_TV = (TextView) convertView.findViewById(R.id.search_area_parent_item_num_tv);
			ImageView arrow_IV = (ImageView) convertView.findViewById(R.id.search_area_parent_item_arrow_iv);

			holder = new ViewHolder(name_TV, num_TV, arrow_IV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row position is stored on the name view, which is the view handed to
		// OnItemClickListener.
		holder.name_TV.setTag(position);// 记录位置
        if(tag == 0){
     	   holder.arrow_IV.setVisibility(View.VISIBLE);
        }else{
     	   holder.arrow_IV.setVisibility(View.GONE);
        }
		String mName = "";
		int mNum = 0;
		// mList takes precedence, and the arrays are only read when mList is null. Positions past
		// the end leave the name and count at their defaults.
		if (mList != null) {
			if (position < mList.size()) {
				mName = mList.get(position).getName();
				mNum = mList.get(position).getSize();
			}
		} else if (mNameArr != null) {
			if (position < mNameArr.length) {
				mName = mNameArr[position];
				mNum = mNumArr[position];
			}
		}

		// Any name containing the marker shows just the marker. The count view is not updated in
		// this branch, so a recycled row keeps its previous count text.
		if(mName.contains("不限")){
			holder.name_TV.setText("不限");
		}else{
			holder.name_TV.setText(mName);
			holder.num_TV.setText(mNum + "");
		}

		// Sizes are in sp and come from setTextSize; the field starts at 0.
		holder.name_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		holder.num_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		// Because matching is by name, two rows with the same name are both highlighted. When
		// selectedText is null, every row gets the normal look.
		if (selectedText == null || !selectedText.equals(mName)) {
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(
			        normalDrawbleId));
			holder.name_TV.setTextColor(mContext.getResources().getColor(
					R.color.search_expand_item_text_color));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.view_left_item_selected));
			// With tag 0 the text color is not set in the selected case, so the row keeps whatever
			// color its view already had.
			if(tag != 0){
				holder.name_TV.setTextColor(mContext.getResources().getColor(R.color.main_pink));
			}
		}
		// Raw pixel value, not density-scaled.
		holder.name_TV.setPadding(20, 0, 0, 0);//设置左边距

		final ViewHolder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				
				// The selection is updated before the listener runs, so getSelectedPosition inside
				// onItemClick already returns the tapped row.
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(holder1.name_TV,position);
				}
			}
		});

		return convertView;
	}

	/**
	 * pos must be non-negative; values at or beyond the end of the data are ignored and do not
	 * trigger a refresh.
	 */
	public void setSelectedPosition(int pos) {
		if (mList != null && pos < mList.size()) {
			selectedPos = pos;
			selectedText = mList.get(pos).getName();
			notifyDataSetChanged();
		} else if (mNameArr != null && pos < mNameArr.length) {
			selectedPos = pos;
			selectedText = mNameArr[pos];
			notifyDataSetChanged();
		}
	}

	/**
	 * Stores pos even when it is out of range and does not redraw; the new highlight appears on
	 * the next refresh.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
		if (mList != null && pos < mList.size()) {
			selectedText = mList.get(pos).getName();
		} else if (mNameArr != null && pos < mNameArr.length) {
			selectedText = mNameArr[pos];
		}
	}

	/**
	 * For example, with five items and selectedPos 7, neither check passes and -1 is returned.
	 */
	public int getSelectedPosition() {
		if (mNameArr != null && selectedPos < mNameArr.length) {
			return selectedPos;
		} else if (mList != null && selectedPos < mList.size()) {
			return selectedPos;
		}

		return -1;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int postion);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	private class ViewHolder {
		TextView name_TV;
		TextView num_TV;
		ImageView arrow_IV;

		public ViewHolder(TextView name_TV, TextView num_TV, ImageView arrow_IV) {
			this.name_TV = name_TV;
			this.num_TV = num_TV;
			this.arrow_IV = arrow_IV;
		}

	}
}
