package com.jaldezo.wohai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Test helper: runs the paused main looper until a condition holds (answers from the backend
 * stand-in arrive on background threads and are posted to the main looper).
 */
public final class Waits {

	/**
	 * Runs posted main-looper tasks before each check; fails after 30 s, polling every 20 ms.
	 */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
