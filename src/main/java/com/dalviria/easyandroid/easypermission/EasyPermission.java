/*
 * Asks for runtime permissions and reports the outcome to a callback. A builder collects the
 * request code, permissions and callback. request() reports success at once when all permissions
 * are held; otherwise it stores them in a static table under the request code and shows the system
 * prompt. The static onRequestPermissionsResult must be called from the activity's own result
 * method, so that it can take the entry out and decide between granted and denied.
 */
package com.dalviria.easyandroid.easypermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission request: granted at once when every permission is already held, otherwise
 * asked through the (host) activity. The activity's onRequestPermissionsResult hands the answer
 * back through onRequestPermissionsResult.
 */
public class EasyPermission {

    /**
     * Shared by all instances and keyed only by request code. A second pending request with the
     * same code replaces the first, and only the later callback hears the answer.
     */
    private static final Map<Integer, PendingRequest> PENDING = new HashMap<Integer, PendingRequest>();

    private final Activity activity;
    private int requestCode;
    /**
     * With the default empty array, hasPermissions returns true and request() grants at once with
     * an empty list.
     */
    private String[] permissions = new String[0];
    private PermissionCallback callback;

    private EasyPermission(Activity activity) {
        this.activity = activity;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    /**
     * Asks through the fragment's host activity.
     */
    public static EasyPermission with(Fragment fragment) {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        return new EasyPermission(fragment.requireActivity());
    }

    public EasyPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public EasyPermission callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onPermissionGranted(requestCode, new ArrayList<String>(Arrays.asList(permissions)));
            }
            return;
        }
        synchronized (PENDING) {
            PENDING.put(requestCode, new PendingRequest(permissions, callback));
        }
        // The prompt is asynchronous; this call returns before the user answers.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delivers the system's answer to the callback kept for this request code: granted when every
     * permission was granted, otherwise denied with the list of denied permissions.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest pending;
        synchronized (PENDING) {
            // Removing the entry means each answer is delivered once; an unknown code, or one
            // already answered, is ignored.
            pending = PENDING.remove(requestCode);
        }
        if (pending == null || pending.callback == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result counts as denied. For [CAMERA, RECORD_AUDIO]
            // with results [GRANTED, DENIED], denied is [RECORD_AUDIO] and onPermissionDenied is
            // called.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // An empty answer means the request was interrupted: nothing was granted.
        if (permissions.length == 0) {
            // The list comes from the stored request because the answer itself names no
            // permissions.
            denied.addAll(Arrays.asList(pending.permissions));
        }
        // A single denial sends the whole outcome to onPermissionDenied, which gets only the
        // denied names.
        if (denied.isEmpty()) {
            pending.callback.onPermissionGranted(requestCode, granted);
        } else {
            pending.callback.onPermissionDenied(requestCode, denied);
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> permissions);

        void onPermissionDenied(int requestCode, List<String> permissions);
    }

    private static class PendingRequest {
        final String[] permissions;
        final PermissionCallback callback;

        PendingRequest(String[] permissions, PermissionCallback callback) {
            this.permissions = permissions;
            this.callback = callback;
        }
    }
}
