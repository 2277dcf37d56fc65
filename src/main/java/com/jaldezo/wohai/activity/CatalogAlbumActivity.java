/*
 * Lets the user choose pictures through the album library's screens and uploads them to the album
 * whose id arrives in the "aid" extra. When a RESULT_OK result for request code 2 arrives, each
 * chosen picture is decoded, saved again as a JPEG in a temporary folder and added as a "files"
 * part of one multipart POST. A progress dialog blocks the screen until the server answers, and
 * success closes this screen with RESULT_OK.
 */
package com.jaldezo.wohai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.FileUtils;
import com.library.yang.eliyet.eliyetyanglibrary.AlbumCatalogActivity;
import com.library.yang.eliyet.eliyetyanglibrary.Picture;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class CatalogAlbumActivity extends AlbumCatalogActivity {

	private ProgressDialog mProgressDialog;
	private long mAid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks a missing extra; the screen then shows an error toast and closes, because the
		// upload address needs an album id.
		mAid = getIntent().getLongExtra("aid", -1);
		if (mAid == -1) {
			Toast.makeText(this, "抱歉,该功能出现一个错误。", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public boolean initTitleBar(TitleBar titleBar) {
		titleBar.initTitleRootView().setBackgroundResource(R.drawable.title_gradient);
		titleBar.initTitleView().setTextColor(Color.WHITE);
		titleBar.initLeftBtn().setBackgroundResource(R.drawable.common_tab_bg);
		titleBar.initLeftBtn().setImageResource(R.drawable.back_btn);
		return true;
	}

	@Override
	public Class getAlbumListActivity() {
		return AlbumPicturesActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is passed back as RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				setResult(RESULT_OK);
				ArrayList<Picture> pictures = data.getParcelableArrayListExtra("data");
				int size;
				if (pictures != null && (size = pictures.size()) > 0) {
					RequestParams requestParams = new RequestParams();
					// All pictures go into this one STRICT, UTF-8 entity, so they are sent in a
					// single request.
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.STRICT, null,
							Charset.forName("UTF-8"));
					for (int i = 0; i < size; i++) {
						Picture picture = pictures.get(i);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// RGB_565 uses two bytes per pixel, half the memory of the default
						// ARGB_8888.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.outHeight = 1280;
						options.outWidth = 720;
						Bitmap curBit = BitmapFactory.decodeFile(picture.getPath(), options);
						if (curBit == null) {
							// A missing or unreadable picture is left out of the upload.
							continue;
						}

						String tempPictureName = "temp" + i + ".temp";
						String preTitleName = picture.getPath();
						// The temp name is the file name without its extension plus the index;
						// "/sdcard/DCIM/a.jpg" at index 3 gives "a3.temp", and "/x/photo", which
						// has no dot after the last slash, gives "photo3.temp". The index keeps
						// two pictures with the same name from writing to the same temp file.
						if (preTitleName.contains("/")) {
							tempPictureName = preTitleName.substring(preTitleName.lastIndexOf("/") + 1,
															preTitleName.lastIndexOf(".") > preTitleName.lastIndexOf("/") ? preTitleName.lastIndexOf(".") : preTitleName.length()) + i + ".temp";
						} else {
							tempPictureName = preTitleName + i + ".temp";
						}
						File path = new File(FileUtils.getPictureTempPath(this));
						// The temp folder is created on first use so that FileOutputStream can
						// open the file.
						if (!path.exists()) {
							path.mkdirs();
						}
						File f = new File(FileUtils.getPictureTempPath(this) + tempPictureName);

						BufferedOutputStream bos;
						try {
							bos = new BufferedOutputStream(new FileOutputStream(f));
							curBit.compress(Bitmap.CompressFormat.JPEG, 50, bos);
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						String name = f.getName();
						// Every temp name ends in ".temp", so this gives the type "image/temp" for
						// each part.
						String jpegS = name.substring(name.lastIndexOf(".") + 1, name.length());
						String mineType = "image/" + jpegS;

						Log.d("mineType", mineType);
						multipartEntity.addPart("files", new FileBody(f, mineType));
					}
					requestParams.setBodyEntity(multipartEntity);
					// The dialog can't be cancelled, so it stays up until one of the callbacks
					// below dismisses it.
					mProgressDialog = ProgressDialog.show(this, getString(R.string.toast), "正在上传", false, false);
					String url = String.format(Constants.ANCHOR_UPLOAD_ALBUM, "" + mAid);
					EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, requestParams, new BaseHttpCallBack() {

						@Override
						public void onServiceSuccess(String result) {
							mProgressDialog.dismiss();
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onServiceFailure(int statusCode, String msg) {
							// On failure the dialog closes but the screen stays open.
							mProgressDialog.dismiss();
						}

						@Override
						public Context getContext() {
							return CatalogAlbumActivity.this;
						}

					});
				}
				break;
			}
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}

	}
}
