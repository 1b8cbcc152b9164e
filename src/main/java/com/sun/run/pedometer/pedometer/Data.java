/*
 * Process-wide static fields that the activities and the step service read and write directly; the
 * class holds no logic of its own.
 */
package com.sun.run.pedometer.pedometer;

import android.graphics.Bitmap;

/**
 * Values shared across the app: the counts shown, the run summary, the user's profile and the
 * server addresses.
 */
public class Data {

	/**
	 * Kept as decimal text; StepService parses it with Integer.parseInt, so it must stay numeric.
	 */
	public static String pedometerNum = "0";
	public static String pedometerCal = "0";
	public static int aimNum = 10000;
	public static String title = "运动提示标语";
	public static String linkUrl = "https://cn.bing.com/";

	// 跑步结果
	public static String detailNum = "0";
	public static String distance = "0";
	public static String duration = "";
	public static String avgmatchspeed = "";
	public static String avgvelocity = "";
	public static String startTime = "";
	public static String endTime = "";
	public static boolean start = false;
	public static boolean reset = false;
	public static boolean unDetector = false;

	// 用户信息
	public static String uid = "";
	/**
	 * Sent as the "key" parameter and hashed into the sign by LoginActivity.
	 */
	public static String paramKey = "pedometer-app-key";
	public static String phoneNum = "";
	public static String name = "";
	public static int age = 0;
	public static String sex = "";
	public static int sexNum = 0;
	public static String image = "";
	public static String imageException = "";
	public static Bitmap bitmap = null;
	public static double longitude = 0;
	public static double latitude = 0;

	// 服务器地址
	public static String baseApiUrl = "http://localhost:8765/";
	/**
	 * These addresses are built once when the class loads, so changing baseApiUrl later does not
	 * change them.
	 */
	public static String signupUrl = baseApiUrl + "api/signup";
	public static String getUserInfoUrl = baseApiUrl + "api/userinfo";
	public static String getInfosUrl = baseApiUrl + "api/infos";
	public static String submitStepsUrl = baseApiUrl + "api/steps";
}
