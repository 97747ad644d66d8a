// Stand-in for the adplus SDK's cn.drabevex.adplus.SplashAdHelper (splash ads). There is no ad network
// here: a load reports to its listener, on the main thread, that no ad could be loaded, and the
// fallback helper loads nothing and reports nothing.
package cn.drabevex.adplus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAdHelper {
    /** Error code reported when no ad network is available. */
    private static final int ERROR_NO_NETWORK = 1;

    public interface SplashAdListener {
        void onAdClicked(String id);

        void onAdFailed(String id, int errcode, String errmsg);

        void onAdLoaded(String id);

        void onAdOpened(String id);

        void onAdClosed(String id);
    }

    private final String id;
    private final boolean fallback;

    public SplashAdHelper() {
        this("splash", false);
    }

    private SplashAdHelper(String id, boolean fallback) {
        this.id = id;
        this.fallback = fallback;
    }

    /**
     * Posts onAdFailed to the listener (null allowed); a fallback helper does nothing.
     */
    public void loadSplashAd(Activity activity, ViewGroup container, final SplashAdListener listener) {
        if (fallback || listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(id, ERROR_NO_NETWORK, "no ad network");
            }
        });
    }

    /**
     * The helper to try after the ad with this id failed.
     */
    public SplashAdHelper fallback(String id) {
        return new SplashAdHelper(id, true);
    }
}
