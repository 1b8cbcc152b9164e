/*
 * Activity that only runs the base onCreate and sets no layout of its own.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.os.Bundle;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
