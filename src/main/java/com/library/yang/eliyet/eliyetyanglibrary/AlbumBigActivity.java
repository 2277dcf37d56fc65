package com.library.yang.eliyet.eliyetyanglibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Picture picker, step two: a grid of one folder's pictures ("data"); tapping one selects or
 * unselects it (at most "max_selected_count"), and the confirm button answers the chosen
 * pictures as the parcelable list "data".
 */
public abstract class AlbumBigActivity extends Activity {
	private ArrayList<Picture> mPictures;
	private final ArrayList<Picture> mSelected = new ArrayList<Picture>();
	private int mMaxCount;
	private Button mConfirm;

	/** Styles the title bar. */
	protected abstract void initTitleBar(AlbumCatalogActivity.TitleBar mTitleBar);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing list is treated as empty.
		mPictures = getIntent().getParcelableArrayListExtra("data");
		if (mPictures == null) {
			mPictures = new ArrayList<Picture>();
		}
		mMaxCount = getIntent().getIntExtra("max_selected_count", 9);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		AlbumCatalogActivity.TitleBar titleBar = new AlbumCatalogActivity.TitleBar(this);
		titleBar.initTitleView().setText(getIntent().getStringExtra("title"));
		root.addView(titleBar.initTitleRootView());
		initTitleBar(titleBar);
		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		final PictureAdapter adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Picture picture = mPictures.get(position);
				// Picture does not override equals, so selection matches by instance, and the
				// instances all come from mPictures.
				if (mSelected.contains(picture)) {
					mSelected.remove(picture);
				} else if (mSelected.size() >= mMaxCount) {
					Toast.makeText(AlbumBigActivity.this, "最多选择" + mMaxCount + "张", Toast.LENGTH_SHORT).show();
				} else {
					mSelected.add(picture);
				}
				// Shows the count of chosen pictures out of the maximum: 2 of 9 gives (2/9).
				mConfirm.setText("确定(" + mSelected.size() + "/" + mMaxCount + ")");
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mConfirm = new Button(this);
		mConfirm.setText("确定(0/" + mMaxCount + ")");
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pictures are answered in the order they were tapped.
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", mSelected));
				finish();
			}
		});
		root.addView(mConfirm);
		setContentView(root);
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public Object getItem(int position) {
			return mPictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(AlbumBigActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cell height is a third of the grid width. Before layout that width is 0, so
				// 200 px is used. The height is set only on new cells.
				int size = parent.getWidth() / 3;
				imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size > 0 ? size : 200));
			}
			Picture picture = mPictures.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, which is 1/16 of the pixels.
			options.inSampleSize = 4;
			imageView.setImageBitmap(BitmapFactory.decodeFile(picture.getPath(), options));
			// A chosen picture is framed in pink.
			boolean selected = mSelected.contains(picture);
			// Padding of 8 px lets the pink background show as a frame.
			imageView.setBackgroundColor(selected ? Color.rgb(255, 64, 129) : Color.TRANSPARENT);
			int pad = selected ? 8 : 0;
			imageView.setPadding(pad, pad, pad, pad);
			return imageView;
		}
	}
}
