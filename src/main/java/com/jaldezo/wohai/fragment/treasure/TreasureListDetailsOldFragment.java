/*
 * Supplies TYPE_OLD as this fragment's type through the inherited type hook.
 */
package com.jaldezo.wohai.fragment.treasure;

/**
 * 往期揭晓
 */
public class TreasureListDetailsOldFragment extends TreasureListSubBaseFragment{

	@Override
	protected int getThisFragmentType() {
		return TYPE_OLD;
	}

}
