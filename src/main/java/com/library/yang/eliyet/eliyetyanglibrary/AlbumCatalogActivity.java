package com.library.yang.eliyet.eliyetyanglibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picture picker, step one: the folders of pictures on the device. Tapping a folder starts the
 * subclass's getAlbumListActivity() (an AlbumBigActivity) with the folder's pictures as "data"
 * and this screen's "max_selected_count", for request code 2; it answers the chosen pictures as
 * the parcelable list "data".
 */
public abstract class AlbumCatalogActivity extends Activity {
	/**
	 * Request code used to start getAlbumListActivity().
	 */
	public static final int REQUEST_PICTURES = 2;

	protected TitleBar mTitleBar;
	/**
	 * Insertion order is kept. With DATE_ADDED DESC, the folder of the most recently added picture
	 * comes first.
	 */
	private final Map<String, ArrayList<Picture>> mCatalogs = new LinkedHashMap<String, ArrayList<Picture>>();

	/** Styles the title bar; true when it was styled. */
	public abstract boolean initTitleBar(TitleBar titleBar);

	/** The AlbumBigActivity that shows one folder's pictures. */
	public abstract Class getAlbumListActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new TitleBar(this);
		mTitleBar.initTitleView().setText("相册");
		root.addView(mTitleBar.initTitleRootView());
		initTitleBar(mTitleBar);
		loadCatalogs();
		// Indexes match the rows, so a tapped position maps back to its folder.
		final ArrayList<String> names = new ArrayList<String>(mCatalogs.keySet());
		ArrayList<String> rows = new ArrayList<String>();
		for (String name : names) {
			rows.add(name + " (" + mCatalogs.get(name).size() + ")");
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumCatalogActivity.this, getAlbumListActivity());
				intent.putExtra("title", names.get(position));
				intent.putParcelableArrayListExtra("data", mCatalogs.get(names.get(position)));
				// Passes on this screen's own maximum, which defaults to 9.
				intent.putExtra("max_selected_count", getIntent().getIntExtra("max_selected_count", 9));
				startActivityForResult(intent, REQUEST_PICTURES);
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void loadCatalogs() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query can give null. Then there are no folders and the list is empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column indexes follow the projection: 0 is the path and 1 is the folder name. A null
			// folder name is kept as its own folder and shows as "null".
			String bucket = cursor.getString(1);
			if (!mCatalogs.containsKey(bucket)) {
				mCatalogs.put(bucket, new ArrayList<Picture>());
			}
			mCatalogs.get(bucket).add(new Picture(cursor.getString(0)));
		}
		cursor.close();
	}

	/** The bar on top of the album screens: a back button and a title. */
	public static class TitleBar {
		private final LinearLayout mRoot;
		private final TextView mTitle;
		private final ImageButton mLeftBtn;

		/**
		 * The back button finishes the given activity.
		 */
		public TitleBar(final Activity activity) {
			mRoot = new LinearLayout(activity);
			mRoot.setGravity(Gravity.CENTER_VERTICAL);
			mLeftBtn = new ImageButton(activity);
			mLeftBtn.setContentDescription("返回");
			mLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			mRoot.addView(mLeftBtn);
			mTitle = new TextView(activity);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setTextSize(18);
			mRoot.addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		/**
		 * The init* methods only return the views built in the constructor, the same ones on every
		 * call.
		 */
		public View initTitleRootView() {
			return mRoot;
		}

		public TextView initTitleView() {
			return mTitle;
		}

		public ImageButton initLeftBtn() {
			return mLeftBtn;
		}
	}
}
