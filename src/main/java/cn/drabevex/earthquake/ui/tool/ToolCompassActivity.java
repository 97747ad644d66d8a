/*
 * Shows a compass. CompassSensor reports azimuth values to a listener, and each value is posted to
 * the main thread. There it rotates the dial image and is turned into label text by
 * CompassDirectionFormatter. The sensor runs only between onResume and onPause.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabevex.earthquake.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * 指南针
 */
public class ToolCompassActivity extends EasyActivity {

    private TitleBar titleBar;

    private ImageView dial;

    private TextView label;

    private CompassSensor sensor;

    private CompassDirectionFormatter formatter;

    /**
     * Holds the last rotation target in degrees. It is not wrapped into 0–360, so it can drift
     * past 360 or below 0. It starts at 0, so the first animation turns away from north.
     */
    private float lastHeading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_compass_activity);

        titleBar = (TitleBar) ViewBinder.findView(this, R.id.titlebar);
        dial = (ImageView) ViewBinder.findView(this, R.id.tool_compass_dial);
        label = (TextView) ViewBinder.findView(this, R.id.tool_compass_label);

        titleBar.setTitle(R.string.tool_compass);
        titleBar.setLeftAction(new TitleBar.BackAction(this));

        formatter = new CompassDirectionFormatter(this);

        sensor = new CompassSensor(this);
        sensor.setListener(new CompassSensor.OrientationListener() {
            @Override
            public void onAzimuthChanged(final float azimuth) {
                // Views may only be changed on the main thread, so every reading is posted there
                // before the dial and label are touched.
                ToolCompassActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotateDial(azimuth);
                        showHeading(azimuth);
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check lets onPause and onResume tolerate a missing sensor.
        if(sensor != null) {
            sensor.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sensor != null) {
            sensor.start();
        }
    }

    /**
     * Angles are negated so the dial turns against the heading. Each animation starts from the
     * previous heading, so lastHeading must be updated on every call. The heading is moved by
     * whole turns to within half a turn of lastHeading, so across north (359 to 1) the dial turns
     * 2 degrees, not 358 back.
     */
    private void rotateDial(float heading) {
        // Traced for lastHeading 359 and heading 1: -358 % 360 is -358, adding 540 gives 182, %
        // 360 gives 182, and subtracting 180 gives 2. The target becomes 361. The added 540 keeps
        // the value positive, because Java's % keeps the sign of a negative operand.
        heading = lastHeading + ((heading - lastHeading) % 360 + 540) % 360 - 180;
        Animation animation = new RotateAnimation(-lastHeading, -heading,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        lastHeading = heading;

        animation.setDuration(300);
        animation.setRepeatCount(0);
        // setFillAfter keeps the dial at its final angle after the 300 ms animation. Without it,
        // the dial would snap back to its unrotated layout.
        animation.setFillAfter(true);

        dial.startAnimation(animation);
    }

    private void showHeading(float heading) {
        label.setText(formatter.formatAzimuth(heading));
    }
}
