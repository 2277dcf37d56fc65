package com.jaldezo.wohai.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.jaldezo.wohai.widget.XListView;

/**
 * An XListView whose rows show a menu (made by the SwipeMenuCreator) when swiped to the left; a
 * swipe to the right closes it. A menu click reports the row's data position (without the header).
 */
public class XSwipeMenuListView extends XListView {

	/**
	 * Pixels of horizontal travel after which a release counts as a swipe, if the travel is also
	 * more horizontal than vertical.
	 */
	private static final int SWIPE_DISTANCE = 40;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private MenuAdapter mMenuAdapter;
	/**
	 * -1 when no row is open. Only one row can be open at a time.
	 */
	private int mOpenPosition = -1;
	private float mDownX;
	private float mDownY;
	private int mDownPosition;

	public XSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Open positions of a former adapter do not apply to a new one.
		mOpenPosition = -1;
		mMenuAdapter = new MenuAdapter(adapter);
		super.setAdapter(mMenuAdapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Header views are subtracted so this is a data position. Off the rows pointToPosition
			// gives -1, which makes this negative.
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY) - getHeaderViewsCount();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mMenuCreator != null && mMenuAdapter != null) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				// A left swipe on a data row opens that row and closes any other. A right swipe,
				// or a swipe off the rows or on the footer, closes every row.
				mOpenPosition = dx < 0 && mDownPosition >= 0 && mDownPosition < mMenuAdapter.getCount() ? mDownPosition : -1;
				mMenuAdapter.notifyDataSetChanged();
				// A swipe is no tap on the row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Told which menu item (index) of which row (data position) was clicked. */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** Puts each row of the wrapped adapter beside its menu, shown only for the open row. */
	private class MenuAdapter extends BaseAdapter {
		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Forwards changes in the wrapped data, so rows rebind.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			// The wrapped row is the first child of the wrapper, and it is passed back for reuse.
			// If a different view comes back, a new wrapper is built.
			View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null || row.getChildAt(0) != content) {
				row = new LinearLayout(parent.getContext());
				// The content takes the free width. The menu takes the sum of its items' widths.
				row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				LinearLayout menuView = new LinearLayout(parent.getContext());
				row.addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			LinearLayout menuView = (LinearLayout) row.getChildAt(1);
			menuView.removeAllViews();
			if (position == mOpenPosition) {
				final SwipeMenu menu = new SwipeMenu();
				// mOpenPosition is only set to a row when a creator exists, so the creator is not
				// null here.
				mMenuCreator.create(menu);
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					final int index = i;
					SwipeMenuItem item = menu.getMenuItems().get(i);
					menuView.addView(item.getView(), new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
					item.getView().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closed before the listener runs, so a rebind caused by its data
							// changes already shows the row closed. The click listener must be set
							// before any menu can open.
							mOpenPosition = -1;
							mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
							notifyDataSetChanged();
						}
					});
				}
			}
			return row;
		}
	}
}
