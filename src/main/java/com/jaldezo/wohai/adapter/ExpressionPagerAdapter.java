package com.jaldezo.wohai.adapter;

import android.view.View;

import com.library.yang.eliyet.eliyetyanglibrary.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * 每页一个 View 的 PagerAdapter（表情页、礼物页）
 */
public class ExpressionPagerAdapter extends ViewPagerAdapter {

	/**
	 * Each view in the list is one page, in list order.
	 */
	public ExpressionPagerAdapter(List<View> views) {
		super(views);
	}
}
