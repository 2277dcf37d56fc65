// Stand-in for the SMC payment helpers: would send the exit log to the SMC server; there is none here.
package com.zaltedex.smc;

public class ExitSendTask implements Runnable {
	public ExitSendTask(HybridClientActivity activity, String log) {
	}

	@Override
	public void run() {
	}
}
