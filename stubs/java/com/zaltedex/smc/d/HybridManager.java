// Stand-in for the SMC payment helpers: remembers whether the payment page turned Wi-Fi on.
package com.zaltedex.smc.d;

import android.content.Context;

public class HybridManager {
	private static HybridManager instance;
	private boolean wifiTurnedOn;

	public static synchronized HybridManager a(Context context) {
		if (instance == null) {
			instance = new HybridManager();
		}
		return instance;
	}

	public void a(boolean wifiTurnedOn) {
		this.wifiTurnedOn = wifiTurnedOn;
	}
}
