/*
 * Reports whether the device has a connected active network, and treats a missing connectivity
 * service or no active network as offline.
 */
package com.dalviria.easyandroid.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkHelper {

    /**
     * True when there is an active, connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network can be active while still connecting, so isConnected is checked as well.
        return info != null && info.isConnected();
    }
}
