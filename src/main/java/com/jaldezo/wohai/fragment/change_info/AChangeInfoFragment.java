/*
 * Base for edit fragments, each of which must handle a save click in onSaveClick.
 */
package com.jaldezo.wohai.fragment.change_info;

import android.view.View;

import com.jaldezo.wohai.base.BaseFragment;

public abstract class AChangeInfoFragment extends BaseFragment
{

	public abstract void onSaveClick(View v);

}
