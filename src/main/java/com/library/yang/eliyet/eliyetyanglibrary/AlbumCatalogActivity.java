package com.library.yang.eliyet.eliyetyanglibrary;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// TEMP stub until helper F2's library lands on main.
public class AlbumCatalogActivity extends Activity {
	public boolean initTitleBar(TitleBar titleBar) {
		return false;
	}

	public Class getAlbumListActivity() {
		return null;
	}

	public static class TitleBar {
		public View initTitleRootView() {
			return null;
		}

		public TextView initTitleView() {
			return null;
		}

		public ImageView initLeftBtn() {
			return null;
		}
	}
}
