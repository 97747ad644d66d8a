package com.dalviria.easyandroid.helper.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dalviria.easyandroid.util.ErrorLogger;

/**
 * Route navigation in a map app.
 */
public class MapAppHelper {

    /**
     * Opens AMap's route planner to the destination (mode is AMap's travel mode t, e.g. 0 driving,
     * 2 walking). Without AMap a geo: URI is offered to any map app; without any, nothing happens.
     */
    public static void navigate(Activity activity, String name, double lat, double lng, int mode) {
        String label = name != null ? name : "";
        Uri amapUri = Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng
                + "&dname=" + Uri.encode(label) + "&dev=0&t=" + mode);
        if (startIfHandled(activity, new Intent(Intent.ACTION_VIEW, amapUri))) {
            return;
        }
        Uri geoUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(label) + ")");
        startIfHandled(activity, new Intent(Intent.ACTION_VIEW, geoUri));
    }

    private static boolean startIfHandled(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e, "no app for " + intent.getData());
            return false;
        }
    }
}
