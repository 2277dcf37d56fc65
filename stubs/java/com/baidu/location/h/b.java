// Stand-in for the Baidu location SDK: holder of the location service's state (j).
package com.baidu.location.h;

public final class b {
	private static final j STATE = new j();

	public static j cU() {
		return STATE;
	}
}
