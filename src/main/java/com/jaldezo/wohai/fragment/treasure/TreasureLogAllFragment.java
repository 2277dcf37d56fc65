/*
 * Selects TYPE_ALL for the inherited log list, the "全部" tab.
 */
package com.jaldezo.wohai.fragment.treasure;

public class TreasureLogAllFragment extends TreasureLogSubBaseFragment {

	@Override
	protected int getThisFragmentType() {
		return TYPE_ALL;
	}
}
