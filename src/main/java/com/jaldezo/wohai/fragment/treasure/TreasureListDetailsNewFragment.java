/*
 * Supplies TYPE_NEW as this fragment's type through the inherited type hook.
 */
package com.jaldezo.wohai.fragment.treasure;

/**
 * 最新揭晓
 * 
 */
public class TreasureListDetailsNewFragment extends TreasureListSubBaseFragment{
	@Override
	protected int getThisFragmentType() {
		return TYPE_NEW;
	}

}
