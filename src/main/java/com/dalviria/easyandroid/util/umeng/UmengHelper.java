package com.dalviria.easyandroid.util.umeng;

import android.content.Context;
import android.util.Log;

/**
 * Analytics set-up; this build only logs it.
 */
public class UmengHelper {

    private static final String TAG = "UmengHelper";

    public static void setChannel(Context context, String channel) {
        Log.i(TAG, "channel " + channel);
    }
}
