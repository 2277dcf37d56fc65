package com.library.yang.eliyet.eliyetyanglibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs bound to a ViewPager: one tab per page titled by the adapter's getPageTitle,
 * a tap on a tab shows its page, and an indicator (a coloured line, or the custom bitmap) sits
 * under the current tab and follows the pager's scrolling.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fills the viewport so tabs with weight 1 stretch across when they are narrower than the
		// view.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.mColors = colors;
		mTabStrip.invalidate();
	}

	public void setCustomTabBitmap(Bitmap bitmap) {
		mTabStrip.mBitmap = bitmap;
		mTabStrip.invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Rebuilds the tabs. setCustomTabView must come before this to apply.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already set on the pager. Other listeners go through this
			// view's setOnPageChangeListener, which is forwarded.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	/** The title TextView of the tab at position, or null when there is no such tab. */
	public TextView getTabTitleViewByPosition(int position) {
		View tab = mTabStrip.getChildAt(position);
		if (tab == null) {
			return null;
		}
		if (mTabViewLayoutId != 0) {
			// With a custom layout, the text view id must name a TextView in it.
			return (TextView) tab.findViewById(mTabViewTextViewId);
		}
		return (TextView) tab;
	}

	private void populateTabStrip() {
		// The pager must already have its adapter.
		final PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
			} else {
				TextView textView = new TextView(getContext());
				textView.setGravity(Gravity.CENTER);
				// 12 dp: at density 2 this is 24 px.
				int padding = (int) (12 * getResources().getDisplayMetrics().density);
				textView.setPadding(padding, padding, padding, padding);
				tabView = textView;
			}
			// Width 0 with weight 1 gives every tab an equal share.
			mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			getTabTitleViewByPosition(i).setText(adapter.getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
		}
		mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Ignores positions with no tab.
			if (position < mTabStrip.getChildCount()) {
				mTabStrip.onViewPagerPageChanged(position, positionOffset);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While the pager is dragging or settling, onPageScrolled moves the indicator. Only
			// when idle does it jump here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
			}
			View selected = mTabStrip.getChildAt(position);
			if (selected != null) {
				// Scrolls the strip so the selected tab's left edge comes into view.
				smoothScrollTo(selected.getLeft(), 0);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/** The row of tabs; draws the indicator under the selected one. */
	private static class TabStrip extends LinearLayout {
		/**
		 * The colours cycle by tab position. Default is one colour.
		 */
		int[] mColors = { 0xFF33B5E5 };
		Bitmap mBitmap;
		private int mSelectedPosition;
		private float mSelectionOffset;
		private final Paint mPaint = new Paint();
		private final int mThickness;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			// The line is 3 dp thick.
			mThickness = (int) (3 * context.getResources().getDisplayMetrics().density);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (getChildCount() == 0) {
				return;
			}
			// Clamped to the last tab.
			View tab = getChildAt(Math.min(mSelectedPosition, getChildCount() - 1));
			float left = tab.getLeft();
			float right = tab.getRight();
			if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
				View next = getChildAt(mSelectedPosition + 1);
				// Interpolates toward the next tab. With offset 0.25, a tab at 0..100 and the next
				// at 100..200, the span is 25..125.
				left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
				right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
			}
			int height = getHeight();
			if (mBitmap != null) {
				// The bitmap is centred under the span and touches the bottom.
				canvas.drawBitmap(mBitmap, (left + right - mBitmap.getWidth()) / 2, height - mBitmap.getHeight(), null);
			} else {
				// The colour is picked by tab position modulo the count: with 2 colours, tab 3
				// takes the second. An empty array draws nothing visible.
				mPaint.setColor(mColors.length == 0 ? Color.TRANSPARENT : mColors[mSelectedPosition % mColors.length]);
				canvas.drawRect(left, height - mThickness, right, height, mPaint);
			}
		}
	}
}
