package com.jaldezo.wohai.widget.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** One button of a swipe menu, drawn as a TextView. */
public class SwipeMenuItem {
	private TextView mView;
	/**
	 * Width of the button in pixels. It is 0 until set, and a button of width 0 takes no room in
	 * the row.
	 */
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mView = new TextView(context);
		mView.setGravity(android.view.Gravity.CENTER);
	}

	public void setBackground(Drawable background) {
		mView.setBackgroundDrawable(background);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mView.setText(title);
	}

	public void setTitleColor(int color) {
		mView.setTextColor(color);
	}

	public void setTitleSize(int size) {
		mView.setTextSize(size);
	}

	/**
	 * Package-private, so only the swipe list view places these views.
	 */
	TextView getView() {
		return mView;
	}

	int getWidth() {
		return mWidth;
	}
}
