package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.run.pedometer.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

    @Test
    public void pedometerShowsTodayAndTappingTheRingShowsTheCountAndCalories() throws InterruptedException {
        StepService.flag = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView date = main.findViewById(R.id.pedometer_date);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
        main.setStepsValues(1000);
        main.findViewById(R.id.progress_pedometer).performClick();
        TextView steps = main.findViewById(R.id.fragment_step_value);
        until(() -> "1000".equals(steps.getText().toString()));
        assertEquals("50", ((TextView) main.findViewById(R.id.fragment_calories_value)).getText().toString());
    }

    @Test
    public void sloganFromServerOpensItsLinkInWebView() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView slogan = main.findViewById(R.id.title_info);
        until(() -> "走出去，动起来".equals(slogan.getText().toString()));
        slogan.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Data.baseApiUrl + "page/1", web.getStringExtra("url"));
        WebViewNew page = Robolectric.buildActivity(WebViewNew.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Data.baseApiUrl + "page/1", shadowOf(view).getLastLoadedUrl());
    }
}
