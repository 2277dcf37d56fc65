package com.jaldezo.wohai.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that runs onShake once when the phone is shaken, and again only after
 * releaseLock().
 */
public class ShakeListener implements SensorEventListener {
	/**
	 * Extra acceleration in m/s² on top of gravity, so the total magnitude must exceed about 9.81
	 * + 15 = 24.81.
	 */
	private static final float SHAKE_THRESHOLD = 15;
	private Runnable mOnShake;
	private boolean mLocked;

	public ShakeListener(Runnable onShake) {
		mOnShake = onShake;
	}

	public void releaseLock() {
		mLocked = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The magnitude includes gravity, which is why GRAVITY_EARTH is added to the threshold.
		if (!mLocked && Math.sqrt(x * x + y * y + z * z) > SensorManager.GRAVITY_EARTH + SHAKE_THRESHOLD) {
			// Locked before running, so repeated readings during one shake fire onShake only once
			// until releaseLock.
			mLocked = true;
			mOnShake.run();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
