package com.dalviria.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;
import com.dalviria.easyandroid.http.result.EasyListResult;

import cn.drabevex.android.preload.Preload;

/**
 * Splash screen base: shows easy_splash_activity, calls onSplashStart(), then counts down
 * splashCountdown seconds (onTick each second) and moves on to getNextIntent().
 */
public abstract class EasySplashActivity extends EasyActivity {

    /**
     * Seconds the splash stays; onSplashStart() may change it.
     */
    protected int splashCountdown = 3;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_splash_activity);
        onSplashStart();
        final long total = splashCountdown * 1000L;
        countDownTimer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                EasySplashActivity.this.onTick(millisUntilFinished, total);
            }

            @Override
            public void onFinish() {
                // The splash may already have left, e.g. when an ad was closed.
                if (!ActivityStateChecker.isFinishing(EasySplashActivity.this)) {
                    startActivity(getNextIntent());
                    finish();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The screen that follows the splash.
     */
    public abstract Intent getNextIntent();

    /**
     * Called each second of the countdown with the time left and the whole countdown, in ms.
     */
    public abstract void onTick(long millisUntilFinished, long time);

    public abstract void onPreloadResult(EasyListResult<Preload> response);

    /**
     * Called once the layout is set, before the countdown starts.
     */
    public abstract void onSplashStart();
}
