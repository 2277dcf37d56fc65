/*
 * Selects TYPE_DONE for the inherited log list, the "已揭晓" tab.
 */
package com.jaldezo.wohai.fragment.treasure;

public class TreasureLogDoneFragment extends TreasureLogSubBaseFragment {

	@Override
	protected int getThisFragmentType() {
		return TYPE_DONE;
	}

}
