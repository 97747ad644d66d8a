package cn.drabevex.earthquake.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.dalviria.easyandroid.util.ErrorLogger;

/**
 * Turns the torch of the first camera that has a flash on and off through CameraManager.
 */
public class FlashlightController {
    private CameraManager cameraManager;
    private String cameraId;
    private boolean closed = true;

    /**
     * Stays closed when no camera has a flash or the torch cannot be turned on.
     */
    public void open(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }
        try {
            cameraId = null;
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flashAvailable = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flashAvailable)) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                return;
            }
            cameraManager.setTorchMode(cameraId, true);
            closed = false;
        } catch (CameraAccessException | IllegalArgumentException e) {
            ErrorLogger.log(e, "FlashlightController: cannot turn the torch on");
        }
    }

    public void close() {
        if (cameraManager == null || cameraId == null) {
            closed = true;
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, false);
        } catch (CameraAccessException | IllegalArgumentException e) {
            ErrorLogger.log(e, "FlashlightController: cannot turn the torch off");
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Turns the torch off if it is on. Called when the screen goes away.
     */
    public void release() {
        if (!closed) {
            close();
        }
    }
}
