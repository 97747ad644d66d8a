package com.dalviria.easyandroid.http;

import android.content.Context;

/**
 * Entry point for requests to the configured server.
 */
public class EasyHttp {

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }
}
