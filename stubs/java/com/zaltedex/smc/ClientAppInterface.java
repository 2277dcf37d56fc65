// Stand-in for the SMC payment helpers: the page's "clientApp" JavaScript bridge; it offers no calls, so no page reports a payment.
package com.zaltedex.smc;

import android.os.Handler;

import com.zaltedex.smc.d.EnvConfig;

public class ClientAppInterface {
	public ClientAppInterface(Handler handler, HybridClientActivity activity, EnvConfig envConfig) {
	}
}
