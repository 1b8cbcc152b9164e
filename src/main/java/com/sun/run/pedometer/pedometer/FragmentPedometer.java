/*
 * Shows today's step count, calories and a circular progress bar, refreshed from the shared static
 * Data fields, and offers sharing to WeChat. onCreateView fetches the home slogan over HTTP, binds
 * the views, starts a background thread and registers with the WeChat API. The thread wakes every
 * 500 ms and, while StepService.flag is set, posts an empty message to the main-thread handler,
 * which copies Data.pedometerNum and Data.pedometerCal into the views and the progress bar.
 * Tapping the header opens a popup whose items send a webpage share to a chat or to the timeline.
 * Tapping the slogan opens its link in WebViewNew.
 */
package com.sun.run.pedometer.pedometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.run.pedometer.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计步器页面：显示当天步数、卡路里和首页标语，并支持分享到微信
 */
public class FragmentPedometer extends Fragment implements View.OnClickListener {
	
	
	private Bundle bundle;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private Button ranking, message, setting;
	private Thread thread;
	/**
	 * Static so setHeight and resetHeight can reach it without an instance; it holds whichever bar
	 * init bound last.
	 */
	public static CircleBar circleBar; // 圆形进度条
	private ImageView iView,sharekey;
	private TextView StepValueView,tView;
	private int StepValue;
	private TextView CaloriesValueView,titleInfo;
	private int CaloriesValue;
	private View view;
	/**
	 * Copied from Data.pedometerNum on each handler message and used as the count in every share
	 * text; it stays 0 until the first message arrives.
	 */
	private int total_step = 0;
	/**
	 * Only ever set to 1 in this class, so the handler always pushes total_step to circleBar.
	 */
	private int Type = 1;
	private int calories = 0;
	private EditText editText;
	private TextView aimText;
	private int step_length = 50;
	private int weight = 70;
	private String today;
	private float mSpeedValue; // 速度值，m/s
	private float mDistanceValue; // 距离值，单位为米
	//配速
	private  int mPaceValue;
	private int year;
	private int month;
	private int day;
	private String date,date1;
	private SimpleDateFormat sdf;
	private Calendar calendar;
	private String test;
	private RewritePopwindow mPopwindow;

	// 常量
	private static final int STEPS_MSG = 1;
	private static final int CIRCLE_MSG = 2;
	private static final int DISTANCE_MSG = 3;
	private static final int SPEED_MSG = 4;
	private static final int CALORIES_MSG = 5;
	
	/**
	 * Chat-session scene used by shareToFriend and toFriends; the timeline variants set
	 * WXSceneTimeline directly.
	 */
	private int mTargetScene = SendMessageToWX.Req.WXSceneSession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pedometer, container, false);
		// getInfos runs before init even though its callbacks use titleInfo, because those
		// callbacks fire only after the asynchronous request returns, by which time init has bound
		// the view.
		getInfos();
		init();
		startRefreshThread();
		regToWx();
		return view;
		
	}
	

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		thread.interrupt();
		thread = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@SuppressLint("SimpleDateFormat")
	private void init() {

		sharekey = view.findViewById(R.id.title_pedometer);
		tView = view.findViewById(R.id.pedometer_date);
		titleInfo = view.findViewById(R.id.title_info);
		// Stays unclickable until the slogan request succeeds and supplies Data.linkUrl for
		// onClick.
		titleInfo.setClickable(false);
		//获取手机当前日期
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		 Date date = new Date();
		date1 = sdf.format(date);
		tView.setText(date1);
		
		titleInfo.setText(Data.title);
		StepValueView = view.findViewById(R.id.fragment_step_value);
		CaloriesValueView = view.findViewById(R.id.fragment_calories_value);
		circleBar = view.findViewById(R.id.progress_pedometer);
		// Progress is scaled against Data.aimNum; Data.pedometerNum is a string and must parse as
		// an int, or parseInt throws NumberFormatException and the view fails to build.
		circleBar.setMax(Data.aimNum);
		circleBar.getHeight();
		circleBar.setProgress(Integer.parseInt(Data.pedometerNum), 1);
		circleBar.startCustomAnimation();
		circleBar.setOnClickListener(this);
		sharekey.setOnClickListener(this);
		titleInfo.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			total_step = Integer.parseInt(Data.pedometerNum);
			// Messages sent from this class carry arg1 = 0, so this takes the first branch and
			// ends up showing Data.pedometerNum; a positive arg1 would be shown instead.
			StepValue = msg.arg1;
			if (StepValue <= 0) {
				StepValueView.setText("0");
				StepValueView.setText(Data.pedometerNum);
			} else {
				StepValueView.setText(StepValue + "");
			}
			
			
			// Calories use the same arg1 test, but both branches end by showing Data.pedometerCal.
			CaloriesValue = msg.arg1;
			if (CaloriesValue <= 0) {
				CaloriesValueView.setText("0");
				CaloriesValueView.setText(Data.pedometerCal);
			} else {
				CaloriesValueView.setText(Data.pedometerCal);
			}
			
				if (Type == 1) {
					circleBar.setProgress(total_step, Type);
				}
		}
	};

	/**
	 * 为了获取一直在刷新的数据 所以在Fragment的onCreateView()中起一个线程
	 */
	private void startRefreshThread() {
		// The guard keeps one polling thread per fragment view; onDestroyView interrupts it, which
		// ends the loop, and clears it so the next view starts a new one.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							return;
						}
						// Messages go out only while StepService.flag is true, so the displayed
						// values stop changing when it is false.
						if (StepService.flag) {
							Message msg = new Message();
							handler.sendMessage(msg);
						}

					}
				}
			});
			thread.start();
		}

	}

	@SuppressLint("SimpleDateFormat") @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_pedometer:
			// share only shows a toast when WeChat is missing; the popup still opens, and its
			// items are handled by itemsOnClick.
			share();
			mPopwindow = new RewritePopwindow(getActivity(), itemsOnClick);
			// 显示窗口
			mPopwindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			break;

		case R.id.progress_pedometer:
			if (Type == 1)

			{
				Type = 1;
			}

			// An empty message forces an immediate refresh instead of waiting for the next poll.
			Message msg = new Message();
			handler.sendMessage(msg);

			break;
		case R.id.title_info:
			Intent intent = new Intent(getActivity(), WebViewNew.class);  //WebViewNew为webview的类
            // Data.linkUrl comes from the getInfos response or its fallback.
            intent.putExtra("url", Data.linkUrl);                      //url为WebViewNew将要打开的URL的链接
            startActivity(intent);
			
			break;

		default:
			break;
		}

	}
	/**
	 * 分享到微信
	 */
	public void share(){
		if(api.isWXAppInstalled()==false){
			Toast.makeText(getActivity(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
	}
	/*
	 * 分享给微信好友的具体实现
	 */
	public void shareToFriend(){
		final String url = "http://www.pedometer.example/";
		 // Sends a webpage card: the link, the app name in brackets as title, the step sentence
		 // built from total_step as description, and the app icon as thumbnail.
		 String  stepCounts ="今天已经走了"+total_step+"步";
		//初始化一个WXWebpageObject对象
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;
          
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = "【"+getResources().getString(R.string.app_name)+"】";
        msg.description = stepCounts;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current millisecond time gives each request its own transaction id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;
          
        //调用api接口   
        api.sendReq(req);
		
	}
	/**
	 * 分享到朋友圈
	 */
	public void shareToTimeline(){
		final String url = "http://www.pedometer.example/";
		 String  stepCounts ="今天已经走了"+total_step+"步";
		//初始化一个WXWebpageObject对象
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;
        
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        // Timeline cards carry the step sentence in the title as well as in the description.
        msg.title = "【"+getResources().getString(R.string.app_name)+"】"+stepCounts;
        msg.description = stepCounts;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
          
        //调用api接口   
        api.sendReq(req);
	}
	/**
	 * 分享给微信好友
	 */
	public void toFriends(){
		// Text-only variant: sends the step sentence as plain text rather than as a webpage card,
		// to mTargetScene.
		String stepCounts ="今天已经走了"+total_step+"步";
		//初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = stepCounts;
          
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = stepCounts;
          
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = mTargetScene;
          
        //调用api接口
        api.sendReq(req);
	}
	/**
	 * 分享到朋友圈
	 */
	public void toMoments(){
		// Same text message as toFriends, but posted to the timeline scene.
		String stepCounts1 ="今天已经走了"+total_step+"步";
		//初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = stepCounts1;
          
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = stepCounts1;
          
        //构造一个Req
        SendMessageToWX.Req req1 = new SendMessageToWX.Req();
        req1.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req1.message = msg;
        req1.scene = SendMessageToWX.Req.WXSceneTimeline;
          
        //调用api接口
        api.sendReq(req1);
	}
	 private String buildTransaction(final String type) {
			// Prefixes the millisecond time with the type; at time 12345 ms, "text" gives
			// "text12345", and a null type yields the bare time.
			return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        bundle = getActivity().getIntent().getExtras();
       
        
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);

    }
	
	/**
	 * Acts on the last bound circleBar; its parent must be a LinearLayout, since the cast throws
	 * ClassCastException otherwise, and init must have run, or circleBar is null.
	 */
	public static void setHeight() {

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) circleBar
				.getLayoutParams(); // 取控件circleBar当前的布局参数
		linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

		circleBar.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件circleBar

	}

	/**
	 * Same preconditions as setHeight; height is in pixels or a LayoutParams constant.
	 */
	public static void resetHeight(int height) {

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) circleBar
				.getLayoutParams(); // 取控件circleBar当前的布局参数
		linearParams.height = height;

		circleBar.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件circleBar

	}
	/**
	 * 获取首页显示的标语
	 */
	public void getInfos(){
					long time = System.currentTimeMillis();
					// The millisecond time has 13 digits, so the first 10 are whole seconds:
					// 1234567890123 becomes "1234567890".
					String ts = String.valueOf(time).substring(0, 10);
					// TreeMap keeps the keys sorted, which fixes the order of both the signature
					// input and the query string.
					Map<String, Object> maps = new TreeMap<String, Object>();
					maps.put("key", Data.paramKey);
					maps.put("timestamp", ts);
					maps.put("uid", Data.uid);
						String sign = "";
						try {
							// The signature covers key, timestamp and uid only, because sign is
							// added afterwards; if hashing throws, an empty sign is sent.
							sign = Sha1.SHA1(maps).toLowerCase();
						} catch (Exception e) {
							e.printStackTrace();
						}
						maps.put("sign", sign);
					
						// With sorted keys this gives "?key=K&sign=S&timestamp=T&uid=U".
						String postParams = "?" + MapParams(maps);
					AsyncHttpClient client = new AsyncHttpClient();
					client.setTimeout(15000);
					// Parameters travel in the URL with a null body, and a 15-second timeout.
					client.post(getActivity(), Data.getInfosUrl+postParams, null, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							
							Log.v("response = ", response);

							try {
								// Reads the first element's title; a missing retdata or infos key,
								// or an empty array, throws and lands in the fallback below.
								Data.title = new JSONObject(response).getJSONObject("retdata").getJSONArray("infos").getJSONObject(0).getString("title");
								titleInfo.setClickable(true);
								JSONArray array = new JSONObject(response).getJSONObject("retdata").getJSONArray("infos");
								
								// Each entry overwrites Data.title and Data.linkUrl, so the last
								// entry wins. An empty array throws above and takes the fallback.
								for(int i=0;i<array.length();i++){
									String title = array.getJSONObject(i).getString("title");
									Log.v("title==", title);
									Data.title = title;
									titleInfo.setText(Data.title);
									String linkurl = array.getJSONObject(i).getString("linkurl");
									Log.v("linkurl==", linkurl);
									Data.linkUrl = linkurl;
									titleInfo.setClickable(true);
								}
								
								
								} catch (Exception e) {
									e.printStackTrace();
									// The fallback updates only Data; the visible slogan and its
									// clickability are not changed here.
									Data.title = "运动提示标语";
									Data.linkUrl = "https://cn.bing.com/";
								Log.v("exception in adepter", e.toString());
							}		

						}

						@Override
						public void onFailure(Throwable error, String content) {

							// A failure is only logged, so Data.title keeps whatever value it had.
							super.onFailure(error, content);
							Log.v("response = ", error.toString() + ",");
						}
					});
	}
	/**
	 * Joins the entries as key=value pairs in the map's iteration order and strips the trailing
	 * '&': {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
	 */
	public static String MapParams(Map<String, Object> map) {
		String params = "";
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			params = params + entry.getKey() + "=" + entry.getValue() + "&";
		}
		if (params.length() > 0) {
			params = params.substring(0, params.length() - 1);
		}
		return params;
	}	
	/**
	 * 调用系统的分享
	 * @param context
	 * @param szChooserTitle
	 *            出选择对话框
	 * @param szTitle
	 *            出现在邮件的标题或者短信email的信息的标题
	 * @param szContent
	 *            内容与文字信息
	 */
	public static void StartShareApp(Context context, String szChooserTitle,
			String szTitle, String szContent) {
		// Opens the system chooser for a plain-text SEND intent carrying the subject and body.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, szTitle);
		intent.putExtra(Intent.EXTRA_TEXT, szContent);
		context.startActivity(Intent.createChooser(intent, szChooserTitle));


	}

	// 为弹出窗口实现监听类

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Dismisses the popup and restores the activity background alpha to 1f before the
			// chosen share starts.
			mPopwindow.dismiss();
			mPopwindow.backgroundAlpha(getActivity(), 1f);
			// Ids other than the two share items fall through without sending anything.
			switch (v.getId()) {

			// 微信好友

			case R.id.weixinghaoyou:
				shareToFriend();
				break;

			// 微信朋友圈
			case R.id.pengyouquan:
				shareToTimeline();
				break;

			default:
				break;
			}

		}

	};

}
