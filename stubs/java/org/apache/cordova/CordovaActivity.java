// Stand-in for Cordova 3.x: a web host without a billing page; after loading a page it ends, so the caller is answered unpaid.
package org.apache.cordova;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CordovaActivity extends Activity {
	protected CordovaWebView appView;

	public void init() {
		appView = new CordovaWebView(this);
		setContentView(appView);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					endActivity();
				}
			}
		});
	}

	public void endActivity() {
		finish();
	}

	protected void showSplashScreen(int time) {
	}
}
