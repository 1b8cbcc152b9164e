/*
 * Background service that owns the accelerometer listener. Each detected step adds one to the
 * count in Data, recomputes calories and saves the count, so the total survives restarts. The
 * sensor manager and detector are static so screens can pause and resume detection through
 * registerDetector and unregisterDetector. Those two therefore need the service to have been
 * created first.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * 计步服务：加速度传感器计步，并把步数和卡路里写入 Data 与本地存储
 */
public class StepService extends Service implements StepListener {

	public static boolean flag = false;

	private static SensorManager sensorManager;
	private static StepDetector detector;
	private int steps;

	@Override
	public void onCreate() {
		super.onCreate();
		flag = true;
		// Resumes from the saved count, which is "0" when nothing is saved.
		Data.pedometerNum = CommonUtil.getStep(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		detector = new StepDetector(this);
		registerDetector();
	}

	@Override
	public void onDestroy() {
		unregisterDetector();
		flag = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void registerDetector() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		Data.unDetector = false;
	}

	public static void unregisterDetector() {
		sensorManager.unregisterListener(detector);
		Data.unDetector = true;
	}

	@Override
	public void onStep() {
		// Counting goes on from the shown count, which MainActivity may have set.
		steps = Integer.parseInt(Data.pedometerNum) + 1;
		passValue();
	}

	@Override
	public void passValue() {
		setSteps(steps, this);
	}

	/**
	 * Makes steps the current count. Calories: steps × 0.7 m × 70 kg × 1.036 / 1000, whole.
	 */
	static void setSteps(int steps, Context context) {
		Data.pedometerNum = String.valueOf(steps);
		// For example, 1000 steps: 1000 × 0.7 × 70 × 1.036 / 1000 = 50.764, truncated to 50.
		Data.pedometerCal = String.valueOf((int) (steps * 0.7 * 70 * 1.036 / 1000));
		CommonUtil.saveStep(Data.pedometerNum, context);
	}
}
