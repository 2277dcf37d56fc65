package com.jaldezo.wohai.widget.swipe;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's swipe menu, in order: their index is the one reported on a click. */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the list itself, so order of adding is the index order.
		return mItems;
	}
}
