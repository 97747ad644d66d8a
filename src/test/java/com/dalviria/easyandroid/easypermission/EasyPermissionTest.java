/*
 * Checks which EasyPermission callback runs. A permission that is already granted is reported to
 * onPermissionGranted at once. Otherwise the request goes to the activity, and the results passed
 * to onRequestPermissionsResult decide the callback. The log records each callback's sign, request
 * code and permission list in order.
 */
package com.dalviria.easyandroid.easypermission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import cn.drabevex.earthquake.ui.tool.ToolPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {
    private final StringBuilder log = new StringBuilder();

    /**
     * Builds the request from the activity, code, permissions and callback; request() starts it.
     */
    private void request(ToolPhoneActivity activity, int code, String[] permissions) {
        EasyPermission.with(activity).requestCode(code).permissions(permissions).callback(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> permissions) {
                log.append("+").append(requestCode).append(permissions);
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> permissions) {
                log.append("-").append(requestCode).append(permissions);
            }
        }).request();
    }

    @Test
    public void grantedAtOnceOrByTheSystemAnswer() {
        ToolPhoneActivity activity = Robolectric.buildActivity(ToolPhoneActivity.class).setup().get();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // CAMERA is granted through Robolectric before the first request, so request 1 needs no
        // answer from the system.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request(activity, 1, new String[]{Manifest.permission.CAMERA});
        assertEquals("+1[android.permission.CAMERA]", log.toString());
        for (int code = 2; code <= 3; code++) {
            // new activity: the platform answers a second pending request empty
            activity = Robolectric.buildActivity(ToolPhoneActivity.class).setup().get();
            request(activity, code, both);
            // The request reached the activity under its own code, so it was forwarded rather than
            // answered at once.
            assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Code 2 denies RECORD_AUDIO and code 3 grants both. The final log shows that code 2
            // gives only a denied callback listing RECORD_AUDIO, with no granted callback for
            // CAMERA.
            activity.onRequestPermissionsResult(code, both, new int[]{PackageManager.PERMISSION_GRANTED, code == 2 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED});
        }
        assertEquals("+1[android.permission.CAMERA]-2[android.permission.RECORD_AUDIO]+3[" + both[0] + ", " + both[1] + "]", log.toString());
    }
}
