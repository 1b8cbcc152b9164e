/*
 * Home screen: starts the step service, shows the avatar set at login and hosts a single
 * FragmentPedometer page in a pager that ignores swipes. The two buttons open the run and settings
 * screens, and setStepsValues lets the page overwrite the day's count in both Data and
 * preferences.
 */
package com.sun.run.pedometer.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.sun.run.pedometer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面：启动计步服务，显示头像和计步器页面，进入跑步和设置
 */
public class MainActivity extends FragmentActivity {

    private NoScrollViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mTabs = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Runs on every creation; the system calls the service's onCreate only when the service is
        // not already running.
        startService(new Intent(this, StepService.class));

        // Data.bitmap is set on sign-up; otherwise the layout's own image stays.
        if (Data.bitmap != null) {
            ((ImageView) findViewById(R.id.avatar)).setImageBitmap(Data.bitmap);
        }

        mTabs.add(new FragmentPedometer());
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }

            @Override
            public int getCount() {
                return mTabs.size();
            }
        };
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_run:
                startActivity(new Intent(this, RunActivity.class));
                break;
            case R.id.to_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Makes steps the current count, so the step service counts on from it.
     */
    public void setStepsValues(int steps) {
        StepService.setSteps(steps, getApplicationContext());
    }

    /**
     * Sets the count and the calories to 0 and saves "0" as the step value.
     */
    public void resetValues(boolean reset) {
        setStepsValues(0);
    }
}
