// Stand-in for the SMC payment helpers: the payment page's main-thread handler; no page here sends it a result.
package com.zaltedex.smc;

import android.os.Handler;
import android.os.Looper;

public class ActivityHandler extends Handler {
	public ActivityHandler(HybridClientActivity activity) {
		super(Looper.getMainLooper());
	}
}
