/*
 * Reports whether the device has a connected network, through one lazily created shared instance.
 */
package com.sun.run.pedometer.pedometer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class AppStatus {

	private static AppStatus instance;

	public static AppStatus getInstance(Context context) {
		if (instance == null) {
			instance = new AppStatus();
		}
		return instance;
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then returns null,
	 * and also when the active one is not yet connected.
	 */
	public boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
