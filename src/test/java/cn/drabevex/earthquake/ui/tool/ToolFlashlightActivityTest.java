/*
 * Checks the flashlight tool with two fake cameras, only one of which reports a flash. Opening the
 * screen turns that camera's torch on and marks the button selected, and each tap toggles both.
 * Tearing the activity down turns the torch off. Camera "0" is added without flash info, so the
 * test also shows that the camera with a flash is the one used.
 */
package cn.drabevex.earthquake.ui.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;

import cn.drabevex.earthquake.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

@RunWith(RobolectricTestRunner.class)
public class ToolFlashlightActivityTest {
    @Test
    public void torchOnWhenOpenedOffOnTapAndReleased() {
        ShadowCameraManager cameras = shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cameras.addCamera("1", withFlash);
        ActivityController<ToolFlashlightActivity> controller = Robolectric.buildActivity(ToolFlashlightActivity.class).setup();
        View button = controller.get().findViewById(R.id.tool_flashlight_button);
        // The torch must already be on right after setup, with no tap.
        assertTrue(cameras.getTorchMode("1") && button.isSelected());
        button.performClick();
        assertFalse(cameras.getTorchMode("1") || button.isSelected());
        button.performClick();
        assertTrue(cameras.getTorchMode("1"));
        // Pause, stop and destroy run in that order. After them the torch of camera "1" must be
        // off, even though the last tap left it on.
        controller.pause().stop().destroy();
        assertFalse(cameras.getTorchMode("1"));
    }
}
