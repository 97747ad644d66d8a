/*
 * Both values come from manifest meta-data through ApplicationHelper. Whether the library is on
 * depends on the server URL alone, so an HTTP key without a URL still counts as disabled.
 */
package com.dalviria.easyandroid;

import android.content.Context;
import android.text.TextUtils;

import com.dalviria.easyandroid.helper.system.ApplicationHelper;

/**
 * Library settings, read from the manifest's meta-data.
 */
public class EasyConfig {

    public static final String META_SERVER_URL = "EASY_SERVER_URL";
    public static final String META_HTTP_KEY = "EASY_HTTP_KEY";

    /**
     * True when a server URL is configured.
     */
    public static boolean isEnabled(Context context) {
        // A missing (null) URL and an empty one are treated alike.
        return !TextUtils.isEmpty(getServerUrl(context));
    }

    public static String getServerUrl(Context context) {
        return ApplicationHelper.getMetaData(context, META_SERVER_URL);
    }

    public static String getHttpKey(Context context) {
        return ApplicationHelper.getMetaData(context, META_HTTP_KEY);
    }
}
