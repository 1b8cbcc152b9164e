/*
 * Startup screen that decides, from a stored uid and the network state, whether to show the
 * sign-up buttons, go straight to the main screen, or fetch the user's profile first. onCreate
 * loads the uid into Data.uid. With no uid and a connection, it reveals the two buttons after one
 * second. With a uid and a connection, it calls userInfoGet after two seconds. signUp and
 * userInfoGet each build a sorted parameter map, sign it with Sha1, add the signature, turn the
 * map into a query string with MapParams and post it with AsyncHttpClient. Their success handlers
 * fill static fields in Data, open MainActivity and close this screen.
 */
package com.sun.run.pedometer.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.run.pedometer.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    Button loginBTN;
    Button phoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so these two
        // calls cannot be swapped.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.welcome);

        // Permitting everything on this thread's policy means blocking work on the main thread,
        // such as the image download in userInfoGet's success handler, raises no StrictMode
        // penalty.
        if(Build.VERSION.SDK_INT > 9 ){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        initComponent();

        Data.uid = CommonUtil.getUid(getApplicationContext());
        Log.v("ss",Data.uid);

        // With no stored uid, the user has not signed up yet. Offline, only the no-internet dialog
        // is shown and the screen stays open.
        if(Data.uid.isEmpty()){
            if(!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())){
                CommonUtil.noInternetDialog(this);

            }else{
                // The buttons are made visible one second after onCreate, and only when online
                // with no stored uid.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        loginBTN.setVisibility(View.VISIBLE);
                        phoneButton.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }else{
            // A returning user who is offline is still let into MainActivity, with whatever is
            // already held in Data.
            if(!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())){
                Toast.makeText(this, "未连接到网络", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                this.finish();
            }else{
                // A returning user who is online gets the profile refreshed after a two-second
                // delay, and that request decides which screen follows.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        userInfoGet();
                    }
                }, 2000);
            }
        }
    }

    public void onClick(View target) {
        // The connection is checked again on every tap, since it may have dropped after the
        // buttons appeared. Offline taps fall through to MainActivity just as in onCreate.
        if(!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())){
            Toast.makeText(this, "未连接到网络", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        }else{
            switch (target.getId()) {
                case R.id.login:
                    // Disabling the button blocks repeat sign-up requests while one is in flight.
                    // Both the JSON error path and onFailure in signUp make it clickable again.
                    loginBTN.setClickable(false);
                    signUp();
                    Toast.makeText(this, "Loading... ", Toast.LENGTH_LONG).show();

                    break;
                case R.id.phone_login:
                    phoneButton.setClickable(false);
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    this.finish();

                    break;
            }
        }
    }

    private void initComponent(){
        loginBTN = findViewById(R.id.login);
        loginBTN.setClickable(true);
        phoneButton = findViewById(R.id.phone_login);
        phoneButton.setClickable(true);
    }

    /**
     * 注册功能
     */
    public void signUp() {
        long timeStamp = System.currentTimeMillis();
        // The first ten digits of the millisecond clock are the time in whole seconds. For
        // example, 1700000000123 gives "1700000000".
        String timeString=String.valueOf(timeStamp).substring(0, 10);
        // A TreeMap keeps keys sorted, so the signed data and the query share one fixed order:
        // here key, then sign once added, then timestamp.
        Map<String,Object> maps = new TreeMap<String,Object>();
        maps.put("key", Data.paramKey);
        maps.put("timestamp",timeString);

        String sign  = "";
        try {
            // If hashing throws, sign stays "" and the request is still sent.
            sign = Sha1.SHA1(maps).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is computed over the entries present before this put, so it never covers
        // itself.
        maps.put("sign",sign);
        String postParams = "?" + MapParams(maps);
        // the API key is masked before the query is logged
        final String logParams = postParams.replace("key=" + Data.paramKey, "key=***");

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 15000 ms; onFailure is the callback for this handler that runs when a
        // request fails.
        client.setTimeout(15000);
        client.post(getApplicationContext(), Data.signupUrl + postParams, null, new AsyncHttpResponseHandler ()
        {
            @Override
            public void onSuccess(String response) {
                Log.v("params = ", logParams);
                Log.v("response = ", response + ",");

                JSONObject js ;

                // The app icon is set as the profile bitmap up front, because a new sign-up has no
                // head image yet.
                Data.bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_app);
                try {
                    js = new JSONObject( response );
                    // The uid is kept both in Data.uid for this run and in storage through
                    // saveUid, so the next launch takes the returning-user path.
                    Data.uid = js.getJSONObject("retdata").getString("uid");
                    CommonUtil.saveUid(js.getJSONObject("retdata").getString("uid"),getApplicationContext());

                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WelcomeActivity.this, "注册失败，请重试", Toast.LENGTH_LONG).show();
                    loginBTN.setClickable(true);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.v("response = ", error.toString() + ",");
                // A failed request leaves the user here with the sign-up button usable again.
                loginBTN.setClickable(true);

            }
        });

    }

    public void userInfoGet(){

        // The uid is re-read from storage rather than trusting Data.uid, because this runs two
        // seconds after onCreate set it.
        Data.uid = CommonUtil.getUid(getApplicationContext());
        long timeStamp = System.currentTimeMillis();
        String timeString=String.valueOf(timeStamp).substring(0, 10);
        Map<String,Object> maps = new TreeMap<>();

        maps.put("key", Data.paramKey);
        // mobile takes whatever Data.phoneNum holds when the call runs. With the sorted map, the
        // signed order is key, mobile, timestamp, uid.
        maps.put("mobile", Data.phoneNum);
        maps.put("timestamp",timeString);
        maps.put("uid", Data.uid);

        String sign  = "";
        try {
            sign = Sha1.SHA1(maps).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        maps.put("sign",sign);
        String postParams = "?" + MapParams(maps);
        // the API key is masked before the query is logged
        final String logParams = postParams.replace("key=" + Data.paramKey, "key=***");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(15000);
        client.post(getApplicationContext(), Data.getUserInfoUrl + postParams, null, new AsyncHttpResponseHandler ()
        {
            @Override
            public void onSuccess(String response) {
                Log.v("params = ", logParams);
                Log.v("response = ", response);
                JSONObject js ;

                try {
                    js = new JSONObject( response );
                    Data.name = js.getJSONObject("retdata").getString("name");
                    // getInt and getString throw JSONException when a field is missing, which
                    // sends the whole response to the catch below, so MainActivity is not opened.
                    Data.age = js.getJSONObject("retdata").getInt("age");
                    Data.sex = js.getJSONObject("retdata").getString("sex");
                    // optInt yields 0 when sex is absent or not numeric, and 0 falls to the
                    // empty-string branch further down.
                    Data.sexNum = js.getJSONObject("retdata").optInt("sex");
                    Data.aimNum = js.getJSONObject("retdata").getInt("goal");
                    Data.phoneNum = js.getJSONObject("retdata").getString("mobile");
                    Data.image = js.getJSONObject("retdata").getString("headimg");

                    // An empty headimg leaves Data.bitmap as it was. Otherwise the image is
                    // fetched synchronously from baseApiUrl joined with the relative path.
                    if(!Data.image.isEmpty()){
                        try {
                            InputStream is = (InputStream) new URL(Data.baseApiUrl+Data.image).getContent();
                            if(is!=null){
                                Bitmap decodedByte =BitmapFactory.decodeStream(is);
                                // decodeStream returns null for data that is not a decodable
                                // image, so the app icon is used in its place.
                                if(decodedByte == null){
                                    decodedByte = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_app);
                                }
                                Data.bitmap = decodedByte;
                                is.close();
                            }

                        } catch (Exception e) {
                            // Any fetch or decode error also falls back to the app icon and
                            // records a message in Data.imageException. The profile fields read
                            // above are kept.
                            e.printStackTrace();
                            Data.bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ic_app);
                            Data.imageException = "图片异常";
                        }
                    }

                    // Data.sex is set from the sex code read into Data.sexNum: 1 gives 男, 2 gives 女,
                    // anything else gives an empty string.
                    if(Data.sexNum == 1){
                        Data.sex = "男";
                    }else if(Data.sexNum == 2){
                        Data.sex = "女";
                    }else{
                        Data.sex = "";
                    }

                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WelcomeActivity.this, "获取用户信息失败..", Toast.LENGTH_LONG).show();
                    // A bad profile response closes this screen without opening MainActivity,
                    // unlike the offline path.
                    WelcomeActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.v("response = ", error.toString() + ",");
                // A network or server failure ends the same way as a bad response: a toast, and
                // the activity finishes.
                Toast.makeText(WelcomeActivity.this, "获取用户信息失败", Toast.LENGTH_LONG).show();
                WelcomeActivity.this.finish();
            }
        });
    }

    /**
     * Joins entries as key=value pairs separated by '&' in map order, e.g. {key=a, timestamp=1}
     * gives "key=a&timestamp=1"; an empty map gives an empty string.
     */
    public static String MapParams(Map<String, Object> map)
    {
        String str="";
        // Each pair is followed by '&'. For the sign-up map this yields
        // "key=a&sign=b&timestamp=1&" before trimming.
        for (Map.Entry<String, Object> m : map.entrySet()) {
            str+=m.getKey()+"="+m.getValue()+"&";
        }
        if(str.length()>0)
        {
            // This drops only the final '&'. The length check keeps an empty map from causing an
            // out-of-range substring.
            str=str.substring(0,str.length()-1);
        }
        return str;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
