/*
 * Selects TYPE_WIN for the inherited log list, the "中奖记录" tab.
 */
package com.jaldezo.wohai.fragment.treasure;

public class TreasureLogWinFragment extends TreasureLogSubBaseFragment {

	@Override
	protected int getThisFragmentType() {
		return TYPE_WIN;
	}

}
