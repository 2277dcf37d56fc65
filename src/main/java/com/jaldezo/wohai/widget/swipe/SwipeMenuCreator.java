package com.jaldezo.wohai.widget.swipe;

/** Builds the menu that a row of an XSwipeMenuListView shows when swiped to the left. */
public interface SwipeMenuCreator {
	/**
	 * Called with a new empty menu each time the open row is bound. Add the items in the order
	 * their indexes should have.
	 */
	void create(SwipeMenu menu);
}
