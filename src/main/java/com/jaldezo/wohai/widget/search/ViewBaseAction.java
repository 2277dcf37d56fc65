/*
 * Callbacks for drop-down content views when their panel is shown or hidden.
 */
package com.jaldezo.wohai.widget.search;

public interface ViewBaseAction {
	void show();
	void hide();
}
