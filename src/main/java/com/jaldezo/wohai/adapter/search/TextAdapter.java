package com.jaldezo.wohai.adapter.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.model.search.Tag;

/**
 * Adapter for the tag grid of the tag picker; shows each tag's title, highlights the tapped one
 * and reports taps through OnItemClickListener.
 */
public class TextAdapter extends BaseAdapter {
	private Context mContext;
	private Tag[] mItems;
	private int selectedDrawbleId;
	private int normalDrawbleId;
	/**
	 * -1 means no tag is highlighted. Only a tap changes it.
	 */
	private int selectedPos = -1;
	/**
	 * Stays 0 until setTextSize is called, and is applied in sp on every bind.
	 */
	private float textSize;
	private OnItemClickListener mOnItemClickListener;

	public TextAdapter(Context context, Tag[] items, int selectedDrawbleId, int normalDrawbleId) {
		mContext = context;
		mItems = items;
		this.selectedDrawbleId = selectedDrawbleId;
		this.normalDrawbleId = normalDrawbleId;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be a TextView built by this adapter.
		TextView text_TV = (TextView) convertView;
		if (text_TV == null) {
			text_TV = new TextView(mContext);
			text_TV.setGravity(Gravity.CENTER);
			// setPadding takes pixels, so this is 20px and not scaled by density.
			text_TV.setPadding(0, 20, 0, 20);
		}
		text_TV.setText(mItems[position].getTitle());
		text_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Colour and background are set on every bind, because a recycled view still carries the
		// previous row's highlight.
		text_TV.setTextColor(mContext.getResources().getColor(
				position == selectedPos ? R.color.main_pink : R.color.search_expand_item_text_color));
		text_TV.setBackgroundResource(position == selectedPos ? selectedDrawbleId : normalDrawbleId);
		// The listener is replaced on each bind so that it captures this row's position.
		text_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPos = position;
				// Redraws every row, so the old highlight is cleared before the listener runs.
				notifyDataSetChanged();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return text_TV;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
}
