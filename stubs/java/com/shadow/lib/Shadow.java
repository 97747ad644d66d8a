// Stand-in for the Shadow ad SDK's com.shadow.lib.Shadow. There is no ad network here, so showing a
// web ad or a banner shows nothing.
package com.shadow.lib;

import android.app.Activity;

public class Shadow {
    private static Shadow instance;

    public static synchronized Shadow sharedInstance() {
        if (instance == null) {
            instance = new Shadow();
        }
        return instance;
    }

    public void showWebView(Activity activity) {
    }

    public void showBanner(Activity activity) {
    }
}
