package com.library.yang.eliyet.eliyetyanglibrary;

import android.app.Activity;

// TEMP stub until helper F2's library lands on main.
public class AlbumBigActivity extends Activity {
	protected void initTitleBar(AlbumCatalogActivity.TitleBar titleBar) {
	}
}
