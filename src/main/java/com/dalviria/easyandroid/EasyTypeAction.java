/*
 * Builds one Intent from the type string and starts it. Any type other than the two constants, an
 * empty action or a null context does nothing. A context that is not an Activity gets
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside an
 * activity. When no activity can handle the Intent, the error is logged instead of thrown.
 */
package com.dalviria.easyandroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalviria.easyandroid.util.ErrorLogger;

/**
 * Runs a typed action: "activity" starts the activity class named by action (title and args as
 * extras), "action" views the URI in action (such as tel:123).
 */
public class EasyTypeAction {

    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_ACTION = "action";

    public static void start(Context context, String title, String type, String action, String args) {
        if (context == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent;
        if (TYPE_ACTIVITY.equals(type)) {
            intent = new Intent();
            // The action must be a full class name; setClassName pairs it with the context's own
            // package, so only components of this app resolve.
            intent.setClassName(context, action);
            intent.putExtra("title", title);
            intent.putExtra("args", args);
        } else if (TYPE_ACTION.equals(type)) {
            // Uri.parse does not validate; a malformed action only fails when no activity handles
            // it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e, "no activity for " + action);
        }
    }
}
