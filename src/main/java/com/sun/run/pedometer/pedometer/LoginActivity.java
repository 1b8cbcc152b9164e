/*
 * Signs up with the typed phone number. The parameters go into a key-sorted map, are signed with
 * Sha1 and are posted as a query string. The uid from the JSON reply is stored in Data and in
 * preferences before MainActivity replaces this screen. Empty input stops at a toast without
 * sending any request, and any HTTP or parse failure shows a retry toast and keeps the screen
 * open.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.run.pedometer.R;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录：以手机号注册，保存 uid 后进入主页面
 */
public class LoginActivity extends Activity {
    private EditText phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        phoneText = findViewById(R.id.phone);
    }

    public void onClick(View target) {
        String mobile = phoneText.getText().toString().trim();
        if (mobile.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }
        Data.phoneNum = mobile;

        // TreeMap orders entries by key, so Sha1 joins the values as key, mobile, timestamp; the
        // sign is added only after hashing and so is not part of its own input.
        Map<String, Object> maps = new TreeMap<String, Object>();
        maps.put("key", Data.paramKey);
        maps.put("mobile", mobile);
        // Keeps the first ten digits of the 13-digit millisecond clock, which is the count of
        // whole seconds.
        maps.put("timestamp", String.valueOf(System.currentTimeMillis()).substring(0, 10));
        String sign = "";
        try {
            // If hashing throws, sign stays empty and the request is still sent.
            sign = Sha1.SHA1(maps).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        maps.put("sign", sign);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(15000);
        client.post(getApplicationContext(), Data.signupUrl + "?" + WelcomeActivity.MapParams(maps), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Data.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app);
                try {
                    // Expects a body shaped as {"retdata":{"uid":...}}; a missing key throws
                    // JSONException and lands in the catch below, after the avatar has already
                    // been set.
                    Data.uid = new JSONObject(response).getJSONObject("retdata").getString("uid");
                    CommonUtil.saveUid(Data.uid, getApplicationContext());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "注册失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.v("response = ", error.toString() + ",");
                Toast.makeText(LoginActivity.this, "注册失败，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }
}
