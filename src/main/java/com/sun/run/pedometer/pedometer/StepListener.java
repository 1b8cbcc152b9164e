/*
 * Callback with two no-argument notifications, passValue and onStep, for implementers.
 */
package com.sun.run.pedometer.pedometer;

public interface StepListener {

	public void passValue();

	public void onStep();
}
