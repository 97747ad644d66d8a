package com.dalviria.easyandroid.ui;

import android.os.SystemClock;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.helper.ToastHelper;

/**
 * Main screen base: Back leaves at once, or, when shouldConfirmExit() is true, only when pressed a
 * second time within two seconds.
 */
public class EasyMainActivity extends EasyActivity {

    private static final long EXIT_INTERVAL_MILLIS = 2000;

    private long lastBackTime = -1;

    /**
     * Whether Back has to be pressed twice to leave. Defaults to true.
     */
    public boolean shouldConfirmExit() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!shouldConfirmExit()) {
            finish();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastBackTime >= 0 && now - lastBackTime < EXIT_INTERVAL_MILLIS) {
            finish();
        } else {
            lastBackTime = now;
            ToastHelper.show(this, R.string.easy_exit_tips);
        }
    }
}
