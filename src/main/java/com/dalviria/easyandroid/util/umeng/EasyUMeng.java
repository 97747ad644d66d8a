package com.dalviria.easyandroid.util.umeng;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events; this build only logs them.
 */
public class EasyUMeng {

    private static final String TAG = "EasyUMeng";

    public static void onEvent(Context context, String eventId, String value) {
        Log.i(TAG, "event " + eventId + ": " + value);
    }
}
