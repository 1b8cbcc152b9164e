/*
 * Wraps one private SharedPreferences file, "pedometer", where every value is stored as a string,
 * and adds two activity helpers: a blocking no-network dialog and a last-known-location lookup
 * that writes into Data. Readers fall back to "0" for the step and time keys and to an empty
 * string for uid.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

/**
 * Saved values (uid, step counts, run times), the no-network dialog and the last known location.
 */
public class CommonUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
	}

	private static void save(String key, String value, Context context) {
		// apply makes the value visible to later reads at once and writes the file in the
		// background.
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getUid(Context context) {
		return prefs(context).getString("uid", "");
	}

	public static void saveUid(String uid, Context context) {
		save("uid", uid, context);
	}

	public static String getStep(Context context) {
		return prefs(context).getString("step", "0");
	}

	public static void saveStep(String step, Context context) {
		save("step", step, context);
	}

	public static String getTempStep(Context context) {
		return prefs(context).getString("temp_step", "0");
	}

	public static void saveTempStep(String step, Context context) {
		save("temp_step", step, context);
	}

	public static String getStartTime(Context context) {
		return prefs(context).getString("start_time", "0");
	}

	public static void saveStartTime(String time, Context context) {
		save("start_time", time, context);
	}

	public static void saveEndTime(String time, Context context) {
		save("end_time", time, context);
	}

	/**
	 * 无网络提示，确定后关闭页面
	 */
	public static void noInternetDialog(final Activity activity) {
		// The dialog can't be cancelled, so back presses and outside taps are ignored; the only
		// way out is the button, which closes the activity.
		new AlertDialog.Builder(activity)
				.setTitle("网络错误")
				.setMessage("没有网络连接，请检查网络设置")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * 获取最后已知位置（GPS优先，其次网络），没有位置时保持原值
	 */
	public void getLocation(Activity activity) {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is tried first; the network provider is asked only when GPS has none.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// When neither provider has a fix, Data keeps its previous coordinates, which start at 0.
		if (location != null) {
			Data.longitude = location.getLongitude();
			Data.latitude = location.getLatitude();
		}
	}
}
