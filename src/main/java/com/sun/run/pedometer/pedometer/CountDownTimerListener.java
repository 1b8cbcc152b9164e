/*
 * Callback run once per timer tick, on the Timer's background thread.
 */
package com.sun.run.pedometer.pedometer;

public interface CountDownTimerListener {

	void onChange();
}
