/*
 * Robolectric tests of the home screen and its pedometer page: sharing, opening settings, the
 * shown count and calories, the page's polling thread, and the slogan link. Each test builds a
 * fresh MainActivity against the ApiServer stub.
 */
package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.run.pedometer.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTest {

    @Test
    public void shareKeyWarnsWithoutWeChatAndItsPopupDimsUntilAnItemIsChosen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // WeChat is not installed in the test environment, so the share key warns; the popup still
        // opens, though, and RewritePopwindow's constructor dims the window to 0.5.
        main.findViewById(R.id.title_pedometer).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
        // Choosing an item is expected to dismiss the popup, whose dismiss listener sets the alpha
        // back to 1.
        popup.getContentView().findViewById(R.id.pengyouquan).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void systemShareOffersTheTextInAChooser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the static helper directly; the chooser wraps the send intent, which carries the
        // text as EXTRA_TEXT.
        FragmentPedometer.StartShareApp(main, "分享", "计步", "今天已经走了5步");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("今天已经走了5步", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.to_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pedometerShowsTodayAndTappingTheRingShowsTheCountAndCalories() throws InterruptedException {
        // Cleared beforehand, since earlier tests can leave this static flag set.
        StepService.flag = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView date = main.findViewById(R.id.pedometer_date);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
        // Goes through StepService.setSteps, so Data shows 1000 steps and 1000 × 0.7 × 70 × 1.036
        // / 1000 = 50.764 calories, truncated to 50.
        main.setStepsValues(1000);
        main.findViewById(R.id.progress_pedometer).performClick();
        TextView steps = main.findViewById(R.id.fragment_step_value);
        // Polled rather than read once, because the page's polling thread updates the text.
        until(() -> "1000".equals(steps.getText().toString()));
        assertEquals("50", ((TextView) main.findViewById(R.id.fragment_calories_value)).getText().toString());
    }

    @Test
    public void pedometerPollingEndsWhenTheScreenCloses() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the only page.
        Fragment pedometer = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        // Reads the private polling thread by reflection, so renaming that field breaks this test.
        Field field = FragmentPedometer.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread polling = (Thread) field.get(pedometer);
        // Drives the activity through its full shutdown; the thread must then end on its own.
        controller.pause().stop().destroy();
        until(() -> !polling.isAlive());
    }

    @Test
    public void sloganFromServerOpensItsLinkInWebView() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView slogan = main.findViewById(R.id.title_info);
        // The slogan text and its link come from the stub server and arrive asynchronously.
        until(() -> "走出去，动起来".equals(slogan.getText().toString()));
        slogan.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Data.baseApiUrl + "page/1", web.getStringExtra("url"));
        WebViewNew page = Robolectric.buildActivity(WebViewNew.class, web).setup().get();
        // WebViewNew passes its WebView straight to setContentView, so it is the first child of
        // the content frame.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Data.baseApiUrl + "page/1", shadowOf(view).getLastLoadedUrl());
    }
}
