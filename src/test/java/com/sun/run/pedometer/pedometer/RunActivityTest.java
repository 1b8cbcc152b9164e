package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sun.run.pedometer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ApiServer;

public class RunActivityTest extends ServerTest {

    @Test
    public void endSubmitsStepsWithLocationToServer() throws InterruptedException {
        Data.uid = "5";
        RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        shadowOf((LocationManager) run.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        run.findViewById(R.id.menu).performClick();
        Data.pedometerNum = "12";
        CommonUtil.saveStep("12", run);
        run.findViewById(R.id.end).performClick();
        String key = "5/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        until(() -> ApiServer.steps.containsKey(key));
        assertEquals("12", ApiServer.steps.get(key));
        assertEquals(116.4, Data.longitude, 0);
        assertEquals(39.9, Data.latitude, 0);
    }
}
