/*
 * Pairs a Drawable with a LinearLayout container, holding live drawable and view references rather
 * than plain data.
 */
package com.jaldezo.wohai.model;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class TagAnchor {

	/**
	 * 标签资源
	 */
	private Drawable drawable ;

	/**
	 * 标签容器
	 */
	private LinearLayout gridVG ;

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public LinearLayout getGridVG() {
		return gridVG;
	}

	/**
	 * Stores the given view reference itself, not a copy.
	 */
	public void setGridVG(LinearLayout gridVG) {
		this.gridVG = gridVG;
	}
}
