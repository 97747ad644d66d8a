/*
 * Turns the device flashlight on and off with a single toggle button whose selected state mirrors
 * the light. The light is switched on as soon as the screen opens and is released when the
 * activity is destroyed.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.view.View;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.FlashlightController;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * 手电筒
 */
public class ToolFlashlightActivity extends EasyActivity {

    @Bind(R.id.titlebar)
    TitleBar titleBar;

    /**
     * Created in onCreate; every toggle and the release in onDestroy go through this instance.
     */
    FlashlightController flashlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_flashlight_activity);
        ViewBinder.bind(this);

        flashlight = new FlashlightController();

        titleBar.setTitle(R.string.tool_flashlight);
        titleBar.setLeftAction(new TitleBar.BackAction(this));

        ViewBinder.setOnClickListener(this, R.id.tool_flashlight_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flashlight.isClosed()) {
                    flashlight.open(getApplicationContext());
                } else {
                    flashlight.close();
                }
                // The button's state is read back from the controller after the change, so the
                // button shows the light's actual state after the open or close call.
                ViewBinder.setSelected(ToolFlashlightActivity.this, R.id.tool_flashlight_button, !flashlight.isClosed());
            }
        });
        // Clicking the button in code runs the listener once, turning the light on when the screen
        // opens.
        ViewBinder.findView(this, R.id.tool_flashlight_button).performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the flashlight when the activity is destroyed, whether or not the light is
        // still on.
        flashlight.release();
    }
}
