package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.run.pedometer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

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
