// Stand-in for the SMC payment helpers: would show the page's splash; there is none here.
package com.zaltedex.smc;

public class SplashRunnable implements Runnable {
	public SplashRunnable(HybridClientActivity activity) {
	}

	@Override
	public void run() {
	}
}
