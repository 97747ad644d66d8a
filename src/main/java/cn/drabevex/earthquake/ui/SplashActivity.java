/*
 * Splash screen whose next screen is always MainActivity; tick and preload callbacks are left
 * empty. For builds whose UMENG_CHANNEL meta-data is "google", in any letter case, onSplashStart
 * returns at once and nothing else happens. Any other build gets a black status bar, a countdown
 * of 4 and a splash ad. Each ad event is reported to UMeng with the ad id. A failed ad is followed
 * by a fallback ad, and closing the ad moves on to MainActivity.
 */
package cn.drabevex.earthquake.ui;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.SplashAdHelper;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.earthquake.R;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.dalviria.easyandroid.helper.system.ApplicationHelper;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.ui.EasySplashActivity;
import com.dalviria.easyandroid.util.umeng.EasyUMeng;

public class SplashActivity extends EasySplashActivity {

    @Override
    public Intent getNextIntent() {
        return new Intent(this, MainActivity.class);
    }

    @Override
    public void onTick(long millisUntilFinished, long time) {
    }

    @Override
    public void onPreloadResult(EasyListResult<Preload> response) {
    }

    @Override
    public void onSplashStart() {
        // The channel is compared with equalsIgnoreCase, so "Google" and "GOOGLE" also skip the
        // ad.
        if ("google".equalsIgnoreCase(ApplicationHelper.getMetaData(this, "UMENG_CHANNEL"))) {
            return;
        }
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.black), 0);
        // The countdown of 4 is set only on the ad path; for the "google" channel it keeps the
        // base class's value.
        splashCountdown = 4;
        SplashAdHelper adHelper = new SplashAdHelper();
        adHelper.loadSplashAd(SplashActivity.this, (ViewGroup) ViewBinder.findView(SplashActivity.this, R.id.splash_ad_layout), new SplashAdHelper.SplashAdListener() {
            @Override
            public void onAdClicked(String id) {
                EasyUMeng.onEvent(SplashActivity.this, "ON_AD_CLICKED", id);
            }

            @Override
            public void onAdFailed(String id, int errcode, String errmsg) {
                // The failure event is logged with the ad id and error code joined by an
                // underscore, for example "x_3" for id x and code 3.
                EasyUMeng.onEvent(SplashActivity.this, "ON_AD_FAILED", id + "_" + errcode);
                // The fallback is loaded into the same layout with no listener, so none of the
                // callbacks here fire for the fallback ad.
                adHelper.fallback(id).loadSplashAd(SplashActivity.this, (ViewGroup) ViewBinder.findView(SplashActivity.this, R.id.splash_ad_layout), null);
            }

            @Override
            public void onAdLoaded(String id) {
                EasyUMeng.onEvent(SplashActivity.this, "ON_AD_LOADED", id);
            }

            @Override
            public void onAdOpened(String id) {
                EasyUMeng.onEvent(SplashActivity.this, "ON_AD_OPENED", id);
            }

            @Override
            public void onAdClosed(String id) {
                EasyUMeng.onEvent(SplashActivity.this, "ON_AD_CLOSED", id);
                // Closing the ad starts MainActivity and then finishes the splash, so Back does
                // not return to it.
                startActivity(getNextIntent());
                finish();
            }
        });
    }
}
