/*
 * Produces a smoothed compass heading from accelerometer and magnetometer readings and pushes it
 * to a single listener. start registers this object for both sensors and stop unregisters it. Each
 * event blends the new reading into the stored vector for its sensor, then derives a rotation
 * matrix and orientation from both vectors. The azimuth in degrees, shifted by the stored
 * declination and wrapped into 0–360, goes to the listener if one is set.
 */
package cn.drabevex.earthquake.ui.tool;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CompassSensor implements SensorEventListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ToolCompass";

    public interface OrientationListener {
        void onAzimuthChanged(float azimuth);
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Both vectors start at zero, so early readings ramp up from zero over many events before the
     * heading settles.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    /**
     * Degrees added to the computed heading; zero by default and after resetDeclination.
     */
    private float declination;
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];

    private OrientationListener listener;

    public CompassSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setDeclination(float declination) {
        this.declination = declination;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events and the listener callback run while holding this object's lock.
        synchronized (this) {
            // Low-pass filter to smooth the raw sensor readings
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Exponential smoothing keeps 97% of the old value and adds 3% of the new one. For
                // example, old 0 and new 9.8 give 0.294.
                accelerometerValues[0] = accelerometerValues[0] * 0.97f + event.values[0] * (1 - 0.97f);
                accelerometerValues[1] = accelerometerValues[1] * 0.97f + event.values[1] * (1 - 0.97f);
                accelerometerValues[2] = accelerometerValues[2] * 0.97f + event.values[2] * (1 - 0.97f);
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetometerValues[0] = magnetometerValues[0] * 0.97f + event.values[0] * (1 - 0.97f);
                magnetometerValues[1] = magnetometerValues[1] * 0.97f + event.values[1] * (1 - 0.97f);
                magnetometerValues[2] = magnetometerValues[2] * 0.97f + event.values[2] * (1 - 0.97f);
            }

            // Runs after every event of either type, using the latest stored vector of the other
            // sensor. It returns false when no rotation can be derived, for instance while both
            // vectors are still zero, and then no heading is sent.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magnetometerValues)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);
                // orientation[0] is the azimuth in radians within -π..π, so this gives -180..180
                // degrees before declination.
                float azimuth = (float) Math.toDegrees(orientation[0]) + declination;
                // Float % keeps the sign, so 360 is added first: -90 becomes 270, and 370 becomes
                // 10.
                azimuth = (azimuth + 360) % 360;
                if (listener != null) {
                    listener.onAzimuthChanged(azimuth);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void resetDeclination() {
        setDeclination(0.0f);
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }
}
