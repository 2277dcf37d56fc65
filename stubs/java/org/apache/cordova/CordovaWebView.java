// Stand-in for Cordova 3.x: the web view a CordovaActivity shows.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
	public CordovaWebView(Context context) {
		super(context);
	}
}
