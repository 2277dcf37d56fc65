/*
 * Reuses the library's large-picture album viewer and only restyles its title bar: a gradient
 * background, white title text, and a back icon over a tab-style background on the left button.
 */
package com.jaldezo.wohai.activity;

import android.graphics.Color;

import com.jaldezo.wohai.R;
import com.library.yang.eliyet.eliyetyanglibrary.AlbumBigActivity;
import com.library.yang.eliyet.eliyetyanglibrary.AlbumCatalogActivity;

public class AlbumPicturesActivity extends AlbumBigActivity {
	@Override
	protected void initTitleBar(AlbumCatalogActivity.TitleBar mTitleBar) {
		mTitleBar.initTitleRootView().setBackgroundResource(
				R.drawable.title_gradient);
		mTitleBar.initTitleView().setTextColor(Color.WHITE);
		mTitleBar.initLeftBtn().setBackgroundResource(R.drawable.common_tab_bg);
		mTitleBar.initLeftBtn().setImageResource(R.drawable.back_btn);
	}
}
