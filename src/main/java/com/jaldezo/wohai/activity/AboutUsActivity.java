package com.jaldezo.wohai.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jaldezo.wohai.BuildConfig;
import com.jaldezo.wohai.R;
import com.jaldezo.wohai.base.BaseActivity;
import com.jaldezo.wohai.utils.TitleBarUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于我们：应用名和版本号。
 */
public class AboutUsActivity extends BaseActivity {

	@ViewInject(R.id.about_us_version)
	private TextView mVersion_TV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		new TitleBarUtil(this).setTitleText(R.string.about_us);
		// Shows the build's versionName, so the screen follows the build configuration with no
		// string to keep in step.
		mVersion_TV.setText(BuildConfig.VERSION_NAME);
	}
}
