package com.jaldezo.wohai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Account;
import com.jaldezo.wohai.net.BaseHttpCallBack;
import com.jaldezo.wohai.net.EliyetNetXUtil;
import com.jaldezo.wohai.utils.CacheUtils;
import com.jaldezo.wohai.utils.Constants;
import com.jaldezo.wohai.utils.DialogUtil;
import com.jaldezo.wohai.utils.FileUtils;
import com.jaldezo.wohai.utils.ImageUtils;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 我的资料：头像、昵称、地址和账号；昵称、地址（ChangeInfoMainActivity）、密码和头像从这里修改。
 * 修改后重新拉取账号并返回 RESULT_OK。
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * CODE_CHANGE_NICK and CODE_CHANGE_ADDRESS double as the "requestCode" extra that tells
	 * ChangeInfoMainActivity which field to edit.
	 */
	private static final int CODE_CHANGE_NICK = 1;
	private static final int CODE_CHANGE_ADDRESS = 2;
	private static final int CODE_PICK_AVATAR = 3;

	@ViewInject(R.id.user_info_avatar)
	private ImageView mAvatar_IV;
	@ViewInject(R.id.user_info_nick)
	private TextView mNick_TV;
	@ViewInject(R.id.user_info_address)
	private TextView mAddress_TV;
	@ViewInject(R.id.user_info_account)
	private TextView mAccount_TV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		new TitleBarUtil(this).setTitleText(R.string.my_info);
		showAccount();
	}

	/**
	 * Expects a signed-in account; every field is read from it.
	 */
	private void showAccount() {
		Account account = WoHaiApplication.getAccountInfo();
		mNick_TV.setText(account.getNickName());
		mAddress_TV.setText(account.getAddress());
		mAccount_TV.setText(account.getUserName());
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// Clears the cache for this url first, so a new avatar uploaded under the same url is
		// fetched again instead of showing the cached picture.
		bitmapUtils.clearCache(account.getAvatarUrl());
		bitmapUtils.display(mAvatar_IV, account.getAvatarUrl(), new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(ImageUtils.getRoundBitmap(bitmap));
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			}
		});
	}

	@OnClick(R.id.user_info_nick_rl)
	public void onNickClick(View view) {
		// The extra and the request code carry the same value 1 (nick).
		startActivityForResult(new Intent(this, ChangeInfoMainActivity.class).putExtra("requestCode", 1), CODE_CHANGE_NICK);
	}

	@OnClick(R.id.user_info_address_rl)
	public void onAddressClick(View view) {
		startActivityForResult(new Intent(this, ChangeInfoMainActivity.class).putExtra("requestCode", 2), CODE_CHANGE_ADDRESS);
	}

	@OnClick(R.id.user_info_password)
	public void onPasswordClick(View view) {
		// Started without a result, so a password change does not trigger an account refresh.
		startActivity(new Intent(this, ChangePasswordActivity.class));
	}

	@OnClick(R.id.user_info_avatar_rl)
	public void onAvatarClick(View view) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CODE_PICK_AVATAR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or edit returns before the progress dialog is shown.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The dialog shown here must be dismissed on every path that follows: upload failure,
		// IOException, and refresh success or failure.
		DialogUtil.showProgressDiaLog(this);
		if (requestCode == CODE_PICK_AVATAR) {
			uploadAvatar(data.getData());
		} else {
			refreshAccount();
		}
	}

	/** Sends the picked picture, as JPEG, to UPLOAD_IMAGE in a multipart body. */
	private void uploadAvatar(Uri picture) {
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(picture));
			// The temp directory is created when absent. Each upload overwrites the same
			// avatar.jpg.
			File dir = new File(FileUtils.getPictureTempPath(this));
			dir.mkdirs();
			File file = new File(dir, "avatar.jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			// Closed before the upload so the file on disk is complete when FileBody reads it.
			out.close();
			// STRICT multipart, UTF-8, and a null boundary so the entity makes its own.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, null, Charset.forName("UTF-8"));
			entity.addPart("file", new FileBody(file, "image/jpeg"));
			RequestParams params = new RequestParams();
			params.setBodyEntity(entity);
			// UPLOAD_IMAGE is a format string that takes the uid as its one %s.
			String url = String.format(Constants.UPLOAD_IMAGE, WoHaiApplication.getAccountInfo().getUid() + "");
			EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.POST, url, params, new BaseHttpCallBack() {
				@Override
				public void onServiceSuccess(String result) {
					// The dialog stays up here; refreshAccount dismisses it when the new account
					// (with the new avatar url) has arrived.
					refreshAccount();
				}

				@Override
				public void onServiceFailure(int statusCode, String msg) {
					DialogUtil.dismissProgressDialog();
					DialogUtil.showErrorToast(UserInfoActivity.this, statusCode, msg);
				}

				@Override
				public Context getContext() {
					return UserInfoActivity.this;
				}
			});
		} catch (IOException e) {
			DialogUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/** Reads the account again (ACCOUNT_GET_USER_INFO), stores and shows it, and reports the change. */
	private void refreshAccount() {
		// The uid is appended straight to ACCOUNT_GET_USER_INFO.
		String url = Constants.ACCOUNT_GET_USER_INFO + WoHaiApplication.getAccountInfo().getUid();
		EliyetNetXUtil.getInstance().send(HttpRequest.HttpMethod.GET, url, null, new BaseHttpCallBack() {
			@Override
			public void onServiceSuccess(String result) {
				// showAccount reads WoHaiApplication.getAccountInfo(), so the fresh account is
				// saved first.
				CacheUtils.getInstance().saveAccount(result, UserInfoActivity.this);
				showAccount();
				// RESULT_OK tells the caller the account changed. MainActivity then reloads the
				// "me" page.
				setResult(RESULT_OK);
				DialogUtil.dismissProgressDialog();
			}

			@Override
			public void onServiceFailure(int statusCode, String msg) {
				DialogUtil.dismissProgressDialog();
				DialogUtil.showErrorToast(UserInfoActivity.this, statusCode, msg);
			}

			@Override
			public Context getContext() {
				return UserInfoActivity.this;
			}
		});
	}
}
