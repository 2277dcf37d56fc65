// Stand-in for the SMC payment helpers: would load the page's bridge scripts; there are none here.
package com.zaltedex.smc;

import com.zaltedex.smc.d.EnvConfig;

import org.apache.cordova.CordovaWebView;

public class BridgeLoader {
	public BridgeLoader(HybridClientActivity activity, EnvConfig envConfig, ClientAppInterface clientApp,
			StringBuffer log, CordovaWebView appView) {
	}

	public void b(String script) {
	}
}
