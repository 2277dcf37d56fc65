// Stand-in for the NetworkBench agent: reports nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {
	private static final NBSAppAgent INSTANCE = new NBSAppAgent();

	public static NBSAppAgent setLicenseKey(String licenseKey) {
		return INSTANCE;
	}

	public static void setUserCrashMessage(String key, String value) {
	}

	public void start(Context context) {
	}
}
