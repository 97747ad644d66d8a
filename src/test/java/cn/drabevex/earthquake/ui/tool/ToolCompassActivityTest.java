/*
 * Tests the compass tool from sensors to screen. Two tests feed events through Robolectric's
 * sensor manager into ToolCompassActivity, then read the label and the dial's rotation animation.
 * The other two call CompassDirectionFormatter and CompassSensor directly. In each sensor test the
 * gravity reading is sent four times before any magnetic one, so the filtered gravity has built up
 * before a heading is checked.
 */
package cn.drabevex.earthquake.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import cn.drabevex.earthquake.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ToolCompassActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sensorsTurnIntoHeadingAndStopOnPause() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        SensorEvent gravity = event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        SensorEvent east = event(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        // Both sensors are added before the activity is built, so they are already present when it
        // starts.
        sensors.addSensor(gravity.sensor);
        sensors.addSensor(east.sensor);
        ActivityController<ToolCompassActivity> controller = Robolectric.buildActivity(ToolCompassActivity.class).setup();
        // lying flat, facing east; the filtered gravity passes 10% of g on the 4th reading
        for (int i = 0; i < 4; i++) {
            sensors.sendSensorEventToListeners(gravity);
        }
        sensors.sendSensorEventToListeners(east);
        // Gravity along +z and a field of (-30, 0, -40) give a heading of 90°, which is shown with
        // the east label.
        assertEquals("90° 东", ((TextView) controller.get().findViewById(R.id.tool_compass_label)).getText().toString());
        Animation dial = controller.get().findViewById(R.id.tool_compass_dial).getAnimation();
        Transformation t = new Transformation();
        dial.setStartTime(0);
        // With the start time at 0, this samples the dial animation at 1000 ms. m[3] is the sine
        // of the rotation, so -1 means the dial stands at -90°, opposite to the 90° heading.
        dial.getTransformation(1000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(-1, m[3], 0.01);
        controller.pause();
        // Pausing must remove every listener the activity registered.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void dialTakesTheShortWayAcrossNorth() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        SensorEvent gravity = event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        sensors.addSensor(gravity.sensor);
        // The magnetic sensor only needs to exist; its readings come from the events below.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ToolCompassActivity activity = Robolectric.buildActivity(ToolCompassActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            sensors.sendSensorEventToListeners(gravity);
        }
        // 358.1° (just west of north), then 1.97° (just east of it)
        sensors.sendSensorEventToListeners(event(Sensor.TYPE_MAGNETIC_FIELD, 1, 30, -40));
        sensors.sendSensorEventToListeners(event(Sensor.TYPE_MAGNETIC_FIELD, -3, 30, -40));
        // The second heading, 1.97°, is shown as 1°, so the degrees are truncated, not rounded.
        assertEquals("1° 北", ((TextView) activity.findViewById(R.id.tool_compass_label)).getText().toString());
        Animation dial = activity.findViewById(R.id.tool_compass_dial).getAnimation();
        Transformation t = new Transformation();
        dial.setStartTime(0);
        // 150 ms in, part way through the turn from the first heading to the second.
        dial.getTransformation(150, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // half way the dial still points about north, not half a turn round
        assertEquals(1, m[0], 0.01);
    }

    @Test
    public void directionsSnapToNearest45() {
        CompassDirectionFormatter formatter = new CompassDirectionFormatter(app);
        // Labels change every 45° at the half-way points. 22° stays north and 23° is northeast
        // because the boundary is 22.5°, and 337 and 338 fall on either side of 337.5. 44.9 and
        // 359.9 show the printed number is truncated, e.g. 359.9 prints as 359 but counts as
        // north.
        String[] expected = {"0° 北", "22° 北", "23° 东北", "44° 东北", "45° 东北", "90° 东", "135° 东南", "180° 南",
                "225° 西南", "270° 西", "315° 西北", "337° 西北", "338° 北", "359° 北"};
        float[] azimuths = {0, 22, 23, 44.9f, 45, 90, 135, 180, 225, 270, 315, 337, 338, 359.9f};
        for (int i = 0; i < azimuths.length; i++) {
            assertEquals(expected[i], formatter.formatAzimuth(azimuths[i]));
        }
    }

    @Test
    public void readingsAreLowPassFilteredAndWrapped() {
        CompassSensor sensor = new CompassSensor(app);
        // A one-element array lets the anonymous listener store the latest azimuth where the test
        // can read it; -1 means no callback has come yet.
        final float[] azimuth = {-1};
        sensor.setListener(new CompassSensor.OrientationListener() {
            @Override
            public void onAzimuthChanged(float value) {
                azimuth[0] = value;
            }
        });
        for (int i = 0; i < 4; i++) {
            sensor.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f));
        }
        sensor.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40));
        // The first magnetic reading, (30, 0, -40), gives 270° at once.
        assertEquals(270, azimuth[0], 0.01);
        // north now, but only 3% of it gets in: atan2(-0.97*0.9, 0.9) = -44.13°
        sensor.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40));
        // 360 - 44.13 = 315.87, so a negative angle is wrapped into the 0 to 360 range.
        assertEquals(315.87, azimuth[0], 0.05);
    }

    /**
     * Builds an event on a fresh shadow sensor of the given type, so the type alone decides which
     * reading the event is.
     */
    private static SensorEvent event(int type, float... values) {
        return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), values).build();
    }
}
