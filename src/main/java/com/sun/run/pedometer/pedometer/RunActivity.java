/*
 * Runs one walking session screen. The start button saves the current step count as a baseline
 * along with the start time. Pause and resume unregister and register the step detector. The end
 * button turns the counts and times into distance, duration, speed and pace, stores them in shared
 * Data fields, opens DetailsActivity and posts a signed step report through stepSubmit. The
 * count-down service reports changes through MyCountDownLisener, which posts message 2 so mHandler
 * redraws the remaining time on the main thread.
 */
package com.sun.run.pedometer.pedometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.run.pedometer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import static com.sun.run.pedometer.pedometer.WelcomeActivity.MapParams;

public class RunActivity extends MainActivity {

    private static final String TAG = "Pedometer";

    private TimePicker timePicker;
    private LinearLayout RUN;


    private NoScrollViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mTabs = new ArrayList<Fragment>();
    private List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();

    private boolean mIsRunning;
    private boolean mQuitting = false;

    private boolean mIsMetric;


    private SharedPreferences mSettings;
    private PedometerSettings mPedometerSettings;
    private Utils mUtils;

    private int mStepValue;
    private int mPaceValue;
    private float mDistanceValue;
    private float mSpeedValue;
    private int mCaloriesValue;
    private float mDesiredPaceOrSpeed;
    private int mMaintain;
    private float mMaintainInc;
    private TextView mStepValueView;
    private TextView mPaceValueView;
    private TextView mDistanceValueView;
    private TextView mSpeedValueView;
    private TextView mCaloriesValueView;
    TextView mDesiredPaceView;

    private Chronometer timer2;
    private Button RESET;
    private Button PAUSE;
    private Button RESUME;
    private Button END;

    /**
     * Remaining milliseconds of the local countdown driven by MyTimerTask; initTimerStatus refills
     * it from distination_total.
     */
    private long timer_couting;
    private long timer_unit = 1000; // 单位 1000 = 1 second
    //可以在此设置步行时间
    private long distination_total = timer_unit * 10;
    /**
     * Total handed to CountDownTimerService.getInstance in onCreate.
     */
    private long service_distination_total = 0;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Label for the count-down service's remaining time, written as HH:mm:ss.
     */
    private TextView tvServiceTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        timer2 = findViewById(R.id.chronometer);
        RESET = findViewById(R.id.menu);
        PAUSE = findViewById(R.id.pause);
        RESUME = findViewById(R.id.resume);
        END = findViewById(R.id.end);
        RUN = findViewById(R.id.run);
        //回到PERKRUN计数
        if (Data.start) {
            // When a run is already under way, the start button is hidden and end and pause are
            // shown, so the screen matches the running session.
            RESET.setVisibility(View.GONE);
            END.setVisibility(View.VISIBLE);
            if (PAUSE.getVisibility() == View.GONE) {
                PAUSE.setVisibility(View.VISIBLE);
            }
        }

        initTimerStatus();
        // The view is looked up before the service gets its listener, because message 2 from that
        // listener writes to it.
        tvServiceTime = findViewById(R.id.tv_time2);
        countDownTimerService = CountDownTimerService.getInstance(new MyCountDownLisener(), service_distination_total);
        // Draws the current counting time once, so the label is filled before the first change
        // arrives.
        initServiceCountDownTimerStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate check, since Data.start may have changed while another activity was
        // in front.
        if (Data.start) {
            RESET.setVisibility(View.GONE);
            END.setVisibility(View.VISIBLE);
            if (PAUSE.getVisibility() == View.GONE) {
                PAUSE.setVisibility(View.VISIBLE);
            }
        }
        // Restarts the chronometer display when the view is marked activated.
        if (timer2.isActivated()) {
            timer2.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_login:
                // Opens the login screen and finishes this one, so back does not return here.
                Intent intent = new Intent(RunActivity.this, WeChatLogin.class);
                startActivity(intent);
                finish();
                Toast.makeText(RunActivity.this, "clicked ",
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.end:
                // Stops the count-down service and clears Data.start, so onCreate and onResume no
                // longer show the running buttons.
                countDownTimerService.stopCountDown();
                Data.start = false;
                // The detector is registered again only when Data.unDetector is set.
                if (Data.unDetector) {
                    StepService.registerDetector();
                }
                RESET.setVisibility(View.VISIBLE);
                RESUME.setVisibility(View.GONE);
                PAUSE.setVisibility(View.GONE);
                END.setVisibility(View.GONE);
                // detailNum takes the count before the baseline is added below. Distance is only
                // recomputed above 10 steps, e.g. 2000 steps gives 70 × 2000 / 100000 = 1.4;
                // otherwise Data.distance keeps its earlier value.
                Data.detailNum = Data.pedometerNum;
                if (Integer.parseInt(Data.detailNum) > 10) {
                    Data.distance = String.valueOf(70f * Float.parseFloat(Data.pedometerNum) / 100000);
                }

                Intent intent2 = new Intent(RunActivity.this, DetailsActivity.class);
                startActivity(intent2);
                timer2.setBase(SystemClock.elapsedRealtime());//计时器清零
                timer2.stop();

                // Total steps are the baseline saved by the start button plus the stored count,
                // e.g. 300 + 1200 = 1500; both strings must parse as ints.
                int temp_steps = Integer.parseInt(CommonUtil.getTempStep(getApplicationContext()));
                int steps = Integer.parseInt(CommonUtil.getStep(getApplicationContext()));
                steps = temp_steps + steps;
                Data.pedometerNum = String.valueOf(steps);
                setStepsValues(steps);
                String timesamp = String.valueOf(System.currentTimeMillis());
                // The first 10 digits of the 13-digit millisecond time give whole seconds, so the
                // end time is saved in seconds while the start time is kept in milliseconds.
                timesamp = timesamp.substring(0, 10);
                CommonUtil.saveEndTime(timesamp, getApplicationContext());

                //获取运动持续时间，持续时间
                String start = CommonUtil.getStartTime(getApplicationContext());
                long startMillis = Long.parseLong(start);
                long diffTime = System.currentTimeMillis() - startMillis;
                SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                // Formatting elapsed milliseconds in GMT makes HH:mm:ss read as a length rather
                // than a local clock time, e.g. 3,723,000 ms gives 01:02:03.
                durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                Data.duration = durationFormat.format(diffTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String start_str = dateFormat.format(startMillis);
                String end_str = dateFormat.format(System.currentTimeMillis());
                Data.startTime = " " + start_str;
                Data.endTime = " " + end_str;

                String velocity = null;
                // If Data.distance fails to parse, the catch sets velocity to "0" and leaves
                // Data.avgmatchspeed unchanged.
                try {
                    float dis = Float.parseFloat(Data.distance);
                    // Milliseconds become hours before dividing: 1.4 over 1,200,000 ms is 1.4 /
                    // 0.3333 = 4.2, and the rounding below keeps two decimals.
                    double velocity_double = dis / (diffTime / 1000f / 60f / 60f);
                    //保留2位小数
                    float velocityValue = Math.round(velocity_double * 100) / 100f;
                    velocity = velocityValue + " 公里/小时";

                    //配速
                    float paceMillis = (1f / velocityValue) * 3600 * 1000;
                    String displayPace = durationFormat.format(paceMillis);
                    Data.avgmatchspeed = displayPace + " " + "/公里";
                } catch (NumberFormatException e) {
                    velocity = "0";
                    e.printStackTrace();
                }
                Data.avgvelocity = velocity;
                // Runs after pedometerNum holds the summed total, so the report carries the full
                // count.
                stepSubmit();
                break;
            case R.id.pause:
                PAUSE.setVisibility(View.GONE);
                if (RESUME.getVisibility() == View.GONE) {
                    RESUME.setVisibility(View.VISIBLE);
                }
                // Pausing unregisters the detector and stops the chronometer display.
                StepService.unregisterDetector();
                timer2.stop();

                // Status 1 pauses the service, and 0 or 2 start it, so each press toggles it; the
                // same block is repeated for resume and start.
                switch (countDownTimerService.getTimerStatus()) {
                    case 1:
                        countDownTimerService.pauseCountDown();
                        break;
                    case 0:
                        countDownTimerService.startCountDown();
                        break;
                    case 2:
                        countDownTimerService.startCountDown();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.resume:
                RESUME.setVisibility(View.GONE);
                if (PAUSE.getVisibility() == View.GONE) {
                    PAUSE.setVisibility(View.VISIBLE);
                }
                // Resume undoes pause: the detector is registered again and the chronometer is
                // started again.
                StepService.registerDetector();
                timer2.start();

                switch (countDownTimerService.getTimerStatus()) {
                    case 1:
                        countDownTimerService.pauseCountDown();
                        break;
                    case 0:
                        countDownTimerService.startCountDown();
                        break;
                    case 2:
                        countDownTimerService.startCountDown();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.menu:
                // The count at press time is saved as the baseline before resetValues runs; the
                // end button later adds it to the stored count.
                CommonUtil.saveTempStep(Data.pedometerNum, getApplicationContext());
                resetValues(true);
                Data.reset = true;
                Data.start = true;

                RESET.setVisibility(View.GONE);
                END.setVisibility(View.VISIBLE);
                if (PAUSE.getVisibility() == View.GONE) {
                    PAUSE.setVisibility(View.VISIBLE);
                }

                timer2.setBase(SystemClock.elapsedRealtime());//开始计时
                timer2.start();
                // Stored as full milliseconds: the end button takes the run's duration from it.
                CommonUtil.saveStartTime(String.valueOf(System.currentTimeMillis()), getApplicationContext());

                switch (countDownTimerService.getTimerStatus()) {
                    case 1:
                        countDownTimerService.pauseCountDown();
                        break;
                    case 0:
                        countDownTimerService.startCountDown();
                        break;
                    case 2:
                        countDownTimerService.startCountDown();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the step report and posts it with every parameter in the URL query and no body; the
     * response is only logged.
     */
    public void stepSubmit() {
        new CommonUtil().getLocation(this);
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String ts = sdf.format(new Date());
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);//日
        int hour = c.get(Calendar.HOUR_OF_DAY);//时
        int minu = c.get(Calendar.MINUTE);//分

        String timestamp1 = String.valueOf(timestamp);
        // Cut to 10 digits, giving the time in seconds.
        timestamp1 = timestamp1.substring(0, 10);
        //参数
        Map<String, Object> paraMap = new TreeMap<String, Object>();
        paraMap.put("date", ts);//当地日期时间
        paraMap.put("key", Data.paramKey);
        paraMap.put("steps", Data.pedometerNum);//运动步数
        paraMap.put("timestamp", timestamp1);//时间戳
        paraMap.put("uid", Data.uid);
        paraMap.put("hour", hour);
        paraMap.put("longitude", Data.longitude);
        paraMap.put("latitude", Data.latitude);

        String sign = "";
        try {
            // The signature covers every parameter except itself, because sign is added only
            // afterwards; if hashing throws, an empty sign is still sent.
            sign = Sha1.SHA1(paraMap).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        paraMap.put("sign", sign);

        String postParams = "?" + MapParams(paraMap);
        AsyncHttpClient client = new AsyncHttpClient();
        // The request gives up after 15000 ms; success and failure are only logged, with nothing
        // shown to the user.
        client.setTimeout(15000);
        client.post(getApplicationContext(), Data.submitStepsUrl + postParams, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.v("v2 submit = ", response + ",");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.v("response = ", error.toString() + ",");
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity without calling super, so this activity is not finished and stays
        // beneath it.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Obtained in onCreate; each button that changes the session also moves this service.
     */
    private CountDownTimerService countDownTimerService;

    /**
     * Runs on the Timer's background thread, so it only changes the counter and leaves UI work to
     * mHandler.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // Counts down one unit per tick: from 10000, the tenth tick reaches 0, cancels this
            // task and refills the counter.
            timer_couting = timer_couting - timer_unit;

            if (timer_couting == 0) {
                this.cancel();
                initTimerStatus();
            }

            mHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Created on the thread that builds the activity, so messages sent from timer threads are
     * handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (timer_couting == distination_total) {

                    }
                    break;
                case 2:
                    // Message 2 redraws the service's remaining time as HH:mm:ss.
                    tvServiceTime.setText(formateTimer(countDownTimerService.getCountingTime()));
                    if (countDownTimerService.getTimerStatus() == 0) {

                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initTimerStatus() {
        // Marks the local timer idle and refills the counter to its full total.
        timerStatus = 0;
        timer_couting = distination_total;
    }

    private void startTimer() {
        timer = new Timer();
        timerTask = new MyTimerTask();
        // No initial delay, then one run every timer_unit ms.
        timer.scheduleAtFixedRate(timerTask, 0, timer_unit);
    }

    private int timerStatus = 0;

    /**
     * 格式化计时时间（毫秒转为 HH:mm:ss）
     */
    private String formateTimer(long millis) {

        // Hours and minutes are taken off in turn: 3,725,000 ms gives 1 h and leaves 125,000, then
        // 2 min and leaves 5,000, returning "01:02:05"; hours are not capped at 24.
        int hour = 0;
        int minute = 0;

        if (millis >= 1000 * 3600) {
            hour = (int) (millis / (1000 * 3600));
            millis -= hour * 1000 * 3600;
        }

        if (millis >= 1000 * 60) {
            minute = (int) (millis / (1000 * 60));
            millis -= minute * 1000 * 60;
        }

        return formateNumber(hour) + ":" + formateNumber(minute) + ":" + formateNumber((int) (millis / 1000));
    }

    private String formateNumber(int number) {
        // Pads to at least two digits, e.g. 7 becomes "07", while 100 stays "100".
        return String.format("%02d", number);
    }

    private void initServiceCountDownTimerStatus() {
        // Only the default branch exists, so the label is set the same way for every status.
        switch (countDownTimerService.getTimerStatus()) {
            default:
                tvServiceTime.setText(formateTimer(countDownTimerService.getCountingTime()));
                break;
        }
    }


    /**
     * Listener given to the count-down service; each change posts message 2, so the view update
     * runs through mHandler.
     */
    private class MyCountDownLisener implements CountDownTimerListener {

        @Override
        public void onChange() {
            mHandler.sendEmptyMessage(2);
        }
    }
}
