/*
 * Screen with no layout that asks WeChat, through its open SDK, for user-info authorization and
 * then finishes right away in every case, so nothing here waits for the reply. When the WeChat app
 * is not installed it only shows a toast.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：向微信请求授权，然后关闭
 */
public class WeChatLogin extends Activity {

	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "pedometer_login";
			api.sendReq(req);
		}
		finish();
	}
}
