package com.dalviria.easyandroid.util;

import android.util.Log;

/**
 * Logs errors that are caught and not passed on.
 */
public class ErrorLogger {

    private static final String TAG = "EasyAndroid";

    public static void log(Throwable throwable, String message) {
        Log.e(TAG, message != null ? message : String.valueOf(throwable), throwable);
    }
}
