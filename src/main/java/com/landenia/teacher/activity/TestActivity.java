/*
 * Shows a full-screen WaterWaveView for five seconds, then opens LoginActivity through
 * ActivityTool.indent and finishes itself.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.WaterWaveView;

public class TestActivity extends Activity {

    private WaterWaveView waterWaveView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and window flags are set before setContentView, because window feature
        // requests must come before content is added.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        waterWaveView = new WaterWaveView(TestActivity.this);

        setContentView(waterWaveView);

        // after five seconds move on to the login screen
        CountDownTimer timer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ActivityTool.indent(TestActivity.this, LoginActivity.class);
                finish();
            }
        };

        timer.start();

    }
}
