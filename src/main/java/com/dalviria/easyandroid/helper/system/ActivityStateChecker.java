package com.dalviria.easyandroid.helper.system;

import android.app.Activity;

/**
 * Whether an activity can still show things.
 */
public class ActivityStateChecker {

    /**
     * True for a null, finishing or destroyed activity.
     */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
