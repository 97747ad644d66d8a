/*
 * Wraps LocationManager for support and on/off checks, for opening the location settings screen,
 * for registering GPS updates and for looking up the last fix. Each method gets the manager fresh
 * through getManager and treats a null manager as no location, so it returns false or null or does
 * nothing. Updates registered with requestLocationUpdates stay until removeUpdates is called with
 * the same listener.
 */
package com.dalviria.easyandroid.helper.system;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.dalviria.easyandroid.util.ErrorLogger;

import java.util.List;

/**
 * Location providers, settings and fixes through Android's LocationManager.
 */
public class LocationHelper {

    /**
     * Request code of the location settings screen opened by openLocationSettings.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 1001;

    private static LocationManager getManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the device has any location provider.
     */
    public static boolean isLocationSupported(Context context) {
        LocationManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        List<String> providers = manager.getAllProviders();
        return providers != null && !providers.isEmpty();
    }

    /**
     * True when location is switched on, or any real provider (not the passive one) is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        // The compat call works on every API level; the provider loop below is a second chance
        // when it reports location as off.
        if (LocationManagerCompat.isLocationEnabled(manager)) {
            return true;
        }
        for (String provider : manager.getProviders(true)) {
            // The passive provider only passes on fixes that other requests produce, so an enabled
            // passive provider alone does not count.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system location settings; the activity gets onActivityResult when the user comes
     * back.
     */
    public static void openLocationSettings(Activity activity) {
        try {
            // The settings screen is left to the user; when they return, onActivityResult with
            // this code is the place to check isLocationEnabled again.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e, "no location settings screen");
        }
    }

    public static boolean hasGpsProvider(Context context) {
        LocationManager manager = getManager(context);
        // getAllProviders lists disabled providers too, so this checks that GPS hardware is
        // present, not that GPS is on.
        return manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = getManager(context);
        // Checking presence first means isProviderEnabled is only asked about a provider the
        // device has.
        return manager != null && hasGpsProvider(context) && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the GPS provider for updates; without permission nothing is registered.
     */
    public static void requestLocationUpdates(Activity activity, long minTime, float minDistance, LocationListener listener) {
        LocationManager manager = getManager(activity);
        if (manager == null) {
            return;
        }
        try {
            // Only GPS is used, with no network fallback. Fixes reach the listener on the calling
            // thread's Looper, so the caller needs one, as the main thread has.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
        } catch (SecurityException e) {
            ErrorLogger.log(e, "no location permission");
        }
    }

    public static void removeUpdates(Context context, LocationListener listener) {
        LocationManager manager = getManager(context);
        if (manager != null) {
            // Stops updates for a listener registered through requestLocationUpdates.
            manager.removeUpdates(listener);
        }
    }

    /**
     * The last GPS fix, else the last network fix; null without location permission.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = getManager(context);
        if (manager == null) {
            return null;
        }
        // Either fine or coarse permission is enough to go on; null is returned only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<String> providers = manager.getAllProviders();
        try {
            Location location = null;
            // A GPS fix wins over a network one. If GPS has no stored fix, the network provider's
            // fix is used, and null comes back when neither has one.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
