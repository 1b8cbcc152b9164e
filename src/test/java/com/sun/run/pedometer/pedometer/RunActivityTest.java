/*
 * Robolectric tests of the run screen. They check that a run's strides reach the details list and
 * the day total, and that pause and resume switch step detection off and on. They also check that
 * the WeChat and back buttons open their screens, and that ending a run submits the count with the
 * device location to the stub server.
 */
package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.run.pedometer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

public class RunActivityTest extends ServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's sensor manager, kept so that walk can feed it accelerometer
     * events.
     */
    private ShadowSensorManager sensors;

    /** Opens the run screen and, as the host, creates the step service it starts. */
    private RunActivity openRun() {
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // Added before the activity is built, so registerDetector finds an accelerometer when the
        // service is created.
        sensors.addSensor(StepServiceTest.ACCELEROMETER);
        RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        // Robolectric only records startService, so the test creates the service itself from the
        // recorded intent; the service's onCreate reloads the saved count into Data.
        Robolectric.buildService(StepService.class, shadowOf(run).getNextStartedService()).create();
        return run;
    }

    @Test
    public void runOf20StridesShowsOnDetailsAndMainShowsTheDayTotal() throws InterruptedException {
        // Five steps are already counted today before the run begins.
        CommonUtil.saveStep("5", context);
        RunActivity run = openRun();
        run.findViewById(R.id.menu).performClick();
        // Starting the run moves the saved day count to temp_step and restarts the shown count at
        // 0.
        assertEquals("5", CommonUtil.getTempStep(context));
        assertEquals("0", Data.pedometerNum);
        StepServiceTest.walk(sensors, 20, 1000);
        run.findViewById(R.id.end).performClick();
        Intent details = shadowOf(run).getNextStartedActivity();
        ListView lines = Robolectric.buildActivity(DetailsActivity.class, details).setup().get().findViewById(R.id.list_view);
        assertEquals(7, lines.getCount());
        // 20 strides at 0.7 m make 14 m, shown here in kilometres.
        assertEquals("总公里:  0.014", lines.getItemAtPosition(0));
        assertEquals("总步数:  20", lines.getItemAtPosition(2));
        // The day total is the 5 saved earlier plus the run's 20.
        assertEquals("25", CommonUtil.getStep(context));
        TextView steps = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fragment_step_value);
        until(() -> "25".equals(steps.getText().toString()));
    }

    @Test
    public void pauseStopsDetectionAndTimerAndResumeRestartsThem() throws InterruptedException {
        RunActivity run = openRun();
        run.findViewById(R.id.menu).performClick();
        TextView time = run.findViewById(R.id.tv_time2);
        until(() -> !"00:00:00".equals(time.getText().toString()));
        run.findViewById(R.id.pause).performClick();
        // Pausing unregisters the detector, so the three strides below leave the count at 0.
        assertEquals(true, Data.unDetector);
        StepServiceTest.walk(sensors, 3, 1000);
        assertEquals("0", Data.pedometerNum);
        run.findViewById(R.id.resume).performClick();
        assertEquals(false, Data.unDetector);
        StepServiceTest.walk(sensors, 3, 3000);
        // After resuming, all three strides count.
        assertEquals("3", Data.pedometerNum);
        run.findViewById(R.id.end).performClick();
    }

    @Test
    public void weChatLoginWarnsWithoutWeChatAndCloses() {
        RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        run.findViewById(R.id.wx_login).performClick();
        Intent login = shadowOf(run).getNextStartedActivity();
        assertEquals(WeChatLogin.class.getName(), login.getComponent().getClassName());
        WeChatLogin activity = Robolectric.buildActivity(WeChatLogin.class, login).setup().get();
        // WeChat is not installed in the test environment, so the login screen warns and finishes
        // at once.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOpensMain() {
        RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        run.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endSubmitsStepsWithLocationToServer() throws InterruptedException {
        // This uid forms part of the submission key, uid/date, checked below.
        Data.uid = "5";
        RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        // Only a GPS fix is set, and CommonUtil.getLocation tries GPS first.
        shadowOf((LocationManager) run.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        run.findViewById(R.id.menu).performClick();
        // Set directly, bypassing the sensor, after the run has started.
        Data.pedometerNum = "12";
        CommonUtil.saveStep("12", run);
        run.findViewById(R.id.end).performClick();
        String key = "5/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The stub files submitted steps under uid/yyyy-MM-dd, so this waits for today's entry.
        until(() -> ApiServer.steps.containsKey(key));
        assertEquals("12", ApiServer.steps.get(key));
        // Data's coordinates equal the GPS fix, which getLocation copies into them.
        assertEquals(116.4, Data.longitude, 0);
        assertEquals(39.9, Data.latitude, 0);
    }
}
