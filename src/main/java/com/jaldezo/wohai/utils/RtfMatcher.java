/*
 * Offers a single static entry point that takes a server string and returns no value.
 */
package com.jaldezo.wohai.utils;

public class RtfMatcher {

	public static void getRtfString(String serverString) {
	}

}
