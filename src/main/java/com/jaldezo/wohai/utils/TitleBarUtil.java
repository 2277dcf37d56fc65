package com.jaldezo.wohai.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.wohai.R;

/**
 * 标题栏工具类：查找界面中 include 的 title_bar 布局，左按钮默认关闭当前界面。
 */
public class TitleBarUtil {

	public TextView mTitle;
	public ImageView mLeft_BTN;
	public ImageView mRight_BTN;
	public TextView mRight_TV;
	private View mRootView;
	private View mRightDot_IV;

	public TitleBarUtil(Activity activity) {
		// The activity's layout must include title_bar_root, or construction throws.
		this(activity.findViewById(R.id.title_bar_root), activity);
	}

	public TitleBarUtil(View root, final Activity activity) {
		// Accepts the title bar itself or any view that contains it. If neither holds, mRootView
		// is null and the next line throws a NullPointerException.
		mRootView = root.getId() == R.id.title_bar_root ? root : root.findViewById(R.id.title_bar_root);
		mTitle = (TextView) mRootView.findViewById(R.id.title_bar_title);
		mLeft_BTN = (ImageView) mRootView.findViewById(R.id.title_bar_left);
		mRight_BTN = (ImageView) mRootView.findViewById(R.id.title_bar_right);
		mRight_TV = (TextView) mRootView.findViewById(R.id.title_bar_right_tv);
		mRightDot_IV = mRootView.findViewById(R.id.title_bar_right_dot);
		// The default back action finishes the activity; setLeftListener replaces it.
		setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setTitleText(int resId) {
		mTitle.setText(resId);
	}

	public void setLeftListener(View.OnClickListener listener) {
		mLeft_BTN.setOnClickListener(listener);
	}

	public void setRightListener(View.OnClickListener listener) {
		mRight_BTN.setOnClickListener(listener);
	}

	public View getRootView() {
		return mRootView;
	}

	public View getmRightDot_IV() {
		return mRightDot_IV;
	}
}
