/*
 * Shows the page at the intent's "url" extra in a WebView that fills the screen; the WebViewClient
 * keeps followed links inside this view rather than handing them to a browser.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开 intent 中 "url" 指向的网页
 */
public class WebViewNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
