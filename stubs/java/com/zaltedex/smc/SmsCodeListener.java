// Stand-in for the SMC payment helpers: receives payment SMS codes from SmsObserver; the stand-in reads none.
package com.zaltedex.smc;

import android.os.Handler;
import android.os.Looper;

public class SmsCodeListener extends Handler {
	public SmsCodeListener(HybridClientActivity activity) {
		super(Looper.getMainLooper());
	}
}
