// Stand-in for the SMC payment helpers: the environment of a payment page; there is no SMC server here.
package com.zaltedex.smc.d;

public class EnvConfig {
	private final boolean debug;
	private int state;

	private EnvConfig(boolean debug) {
		this.debug = debug;
	}

	public static EnvConfig a(String stage, boolean isDebug) {
		return new EnvConfig(isDebug);
	}

	public boolean a() {
		return debug;
	}

	public String b() {
		return "";
	}

	public void a(int state) {
		this.state = state;
	}
}
