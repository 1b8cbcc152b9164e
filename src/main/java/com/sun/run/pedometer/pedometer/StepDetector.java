/*
 * Detects steps from raw accelerometer samples: each sample's vector magnitude is compared with
 * gravity plus 2 m/s², and the listener hears only upward crossings.
 */
package com.sun.run.pedometer.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts a step each time the acceleration's magnitude rises through a threshold above gravity
 * after having fallen back below it, at most one step per 250 ms.
 */
public class StepDetector implements SensorEventListener {

	private static final float THRESHOLD = SensorManager.GRAVITY_EARTH + 2f;
	private static final long MIN_STEP_NANOS = 250000000L;

	private final StepListener listener;
	private boolean above = false;
	/**
	 * Starts one interval in the past so that a first crossing at timestamp 0 already passes the
	 * 250 ms check.
	 */
	private long lastStep = -MIN_STEP_NANOS;

	public StepDetector(StepListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		boolean nowAbove = Math.sqrt(x * x + y * y + z * z) > THRESHOLD;
		// For example, magnitudes 9.8, 12.0, 12.4, 9.5 give one step, at 12.0. A second rise 100
		// ms after it is ignored, but above is still set, so that rise can't count later either.
		if (nowAbove && !above && event.timestamp - lastStep >= MIN_STEP_NANOS) {
			lastStep = event.timestamp;
			listener.onStep();
		}
		above = nowAbove;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
