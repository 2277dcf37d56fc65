/*
 * Selects TYPE_DOING for the inherited log list, the "未揭晓" tab.
 */
package com.jaldezo.wohai.fragment.treasure;

public class TreasureLogDoingFragment extends TreasureLogSubBaseFragment {

	@Override
	protected int getThisFragmentType() {
		return TYPE_DOING;
	}

}
