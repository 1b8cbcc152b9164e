package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.AppRunner;

@RunWith(AppRunner.class)
public class StepServiceTest {
    static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;

    @Before
    public void addAccelerometer() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ACCELEROMETER);
    }

    /** Sends the acceleration magnitudes, each at the given millisecond. */
    static void accelerate(ShadowSensorManager sensors, float[] magnitudes, long... millis) {
        for (int i = 0; i < magnitudes.length; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER)
                    .setValues(new float[] {0f, 0f, magnitudes[i]}).setTimestamp(millis[i] * 1000000L).build());
        }
    }

    /** Strides of 500 ms: the magnitude rises to 14 and falls back to gravity. */
    static void walk(ShadowSensorManager sensors, int strides, long fromMillis) {
        for (int i = 0; i < strides; i++) {
            long t = fromMillis + i * 500L;
            accelerate(sensors, new float[] {14f, 9.8f}, t, t + 250);
        }
    }

    @Test
    public void eachStrideCountsAStepWithCaloriesAndIsSaved() {
        Robolectric.buildService(StepService.class).create();
        walk(sensors, 1000, 1000);
        assertEquals("1000", Data.pedometerNum);
        assertEquals("50", Data.pedometerCal);
        assertEquals("1000", CommonUtil.getStep(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void stillPhoneAndStayingAboveCountNothing() {
        Robolectric.buildService(StepService.class).create();
        accelerate(sensors, new float[] {9.8f, 9.9f, 9.7f, 14f, 15f, 14f}, 1000, 1500, 2000, 2500, 3000, 3500);
        assertEquals("1", Data.pedometerNum);
    }

    @Test
    public void risesCloserThan250msCountOnce() {
        Robolectric.buildService(StepService.class).create();
        accelerate(sensors, new float[] {14f, 9.8f, 14f, 9.8f, 14f}, 1000, 1050, 1100, 1150, 1200);
        assertEquals("1", Data.pedometerNum);
    }

    @Test
    public void countingGoesOnFromTheSavedCount() {
        CommonUtil.saveStep("7", RuntimeEnvironment.getApplication());
        Robolectric.buildService(StepService.class).create();
        walk(sensors, 1, 1000);
        assertEquals("8", Data.pedometerNum);
    }
}
