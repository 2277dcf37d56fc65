/*
 * Shows a small popup whose image reflects the recording volume. The constructor loads four frames
 * before building the popup with the first frame, and that order is required because createPopwin
 * reads the frame array. show places the popup horizontally centered, a fixed share of the display
 * height down from the top. setVolum swaps the frame according to the volume level.
 */
package com.jaldezo.wohai.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jaldezo.wohai.R;

public class SpeechUIWin {
	private PopupWindow mPopupWindow;
	private Drawable[] mDrawableAnims;
	private ImageView mImageView;
	private Context mContext;
	private View parent;

	/**
	 * SpeechRecord 音量大小
	 * 
	 * @param volum
	 *            大小
	 **/
	public void setVolum(int volum) {
		setViewAnim(volum);
	}

	public SpeechUIWin(Context mContext, View mView) {
		super();
		this.mContext = mContext;
		this.parent = mView;
		initVoiceAnimRes();
		createPopwin();

	}

	public void show() {
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int height = windowManager.getDefaultDisplay().getHeight();
		// Integer division runs first, so a 1920 pixel display gives 1920 / 7 = 274, times 4 =
		// 1096 as the y offset.
		mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER, 0, height / 7 * 4);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private void createPopwin() {
		if (mPopupWindow == null) {
			// Fixed size of 230 by 230 pixels, created only once.
			mPopupWindow = new PopupWindow(230, 230);
		}

		if (mImageView == null) {
			mImageView = new ImageView(mContext);
		}

		mImageView.setAlpha(0.9f);

		mImageView.setImageDrawable(mDrawableAnims[0]);
		mPopupWindow.setContentView(mImageView);

	}

	private void setViewAnim(int volum) {
		// A volume of 0 shows frame 0, 1 to 9 frame 1, 10 to 19 frame 2, and 20 or above frame 3.
		// A negative volume leaves the current frame unchanged.
		if (volum == 0) {
			mImageView.setImageDrawable(mDrawableAnims[0]);
		}
		if ((volum > 0) && (volum < 10)) {
			mImageView.setImageDrawable(mDrawableAnims[1]);
		}
		if ((volum >= 10) && (volum < 20)) {
			mImageView.setImageDrawable(mDrawableAnims[2]);
		}
		if (volum >= 20) {
			mImageView.setImageDrawable(mDrawableAnims[3]);
		}
	}

	private void initVoiceAnimRes() {
		mDrawableAnims = new Drawable[4];
		mDrawableAnims[0] = mContext.getResources().getDrawable(R.drawable.record_1);
		mDrawableAnims[1] = mContext.getResources().getDrawable(R.drawable.record_2);
		mDrawableAnims[2] = mContext.getResources().getDrawable(R.drawable.record_3);
		mDrawableAnims[3] = mContext.getResources().getDrawable(R.drawable.record_4);
	}
}
