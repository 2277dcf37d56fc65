package com.jaldezo.wohai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down-to-refresh header and a "load more" footer. Pulling down at the top
 * and releasing past the threshold calls onRefresh; tapping the footer, or scrolling to the bottom,
 * calls onLoadMore. The caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header height in pixels. The header grows by half the finger's travel, so a refresh needs a
	 * drag of more than 120 px.
	 */
	private static final int PULL_THRESHOLD = 60;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private View mFooterView;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no ACTION_DOWN has been seen in this gesture, so moves do not pull the header.
	 */
	private float mDownY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setId(com.jaldezo.wohai.R.id.xlistview_header_text);
		mHeaderText.setGravity(android.view.Gravity.CENTER);
		mHeaderText.setVisibility(GONE);
		// The header text starts gone and at zero height. Its height then follows the pull.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so taps and item positions skip it.
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		mFooterView = footer;
		mFooterText = new TextView(context);
		mFooterText.setId(com.jaldezo.wohai.R.id.xlistview_footer_text);
		mFooterText.setGravity(android.view.Gravity.CENTER);
		mFooterText.setPadding(0, 30, 0, 30);
		mFooterText.setText("查看更多");
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		// The list's own listener is this view. The override of setOnScrollListener stores the
		// caller's listener, and both scroll callbacks forward to it.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			// Disabling also collapses a header that is showing.
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
		if (!enable) {
			// Clears the loading flag so that enabling again allows a new load.
			mLoading = false;
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public View getFooterView() {
		return mFooterView;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("查看更多");
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setHeaderHeight(int height) {
		mHeaderText.getLayoutParams().height = height;
		mHeaderText.setVisibility(height > 0 ? VISIBLE : GONE);
		mHeaderText.requestLayout();
	}

	private void startLoadMore() {
		// At most one load at a time, and none while refreshing. Only stopLoadMore or disabling
		// allows the next load.
		if (!mPullLoadEnable || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates, so the distance does not shift while the header resizes the
			// list.
			float dy = ev.getRawY() - mDownY;
			if (mPullRefreshEnable && !mRefreshing && mDownY >= 0 && dy > 0 && getFirstVisiblePosition() == 0) {
				// The header height is half the drag. A 130 px drag gives 65, which is past the
				// threshold, so the release text shows.
				mHeaderText.setText(dy / 2 > PULL_THRESHOLD ? "松开刷新" : "下拉刷新");
				setHeaderHeight((int) (dy / 2));
				if (mScrollListener instanceof OnXScrollListener) {
					((OnXScrollListener) mScrollListener).onXScrolling(this);
				}
			}
			break;
		// Any other action (up, cancel and the rest) ends the pull.
		default:
			if (mPullRefreshEnable && !mRefreshing && mHeaderText.getVisibility() == VISIBLE) {
				// Past the threshold with no load running, a refresh starts and the header stays
				// at threshold height until stopRefresh. Otherwise it collapses.
				if (mHeaderText.getLayoutParams().height > PULL_THRESHOLD && !mLoading) {
					mRefreshing = true;
					mHeaderText.setText("正在刷新...");
					setHeaderHeight(PULL_THRESHOLD);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			mDownY = -1;
			break;
		}
		// Every event still reaches the list, so it scrolls as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored so onScroll can tell a scroll by the user from a layout pass.
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user reaching the footer loads more, not the first layout.
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** A scroll listener that is also told while the header is pulled. */
	public interface OnXScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}

	/** Called on pull-down refresh and on load more. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
