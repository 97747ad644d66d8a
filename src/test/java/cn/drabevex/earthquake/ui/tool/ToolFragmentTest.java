/*
 * Checks the tools tab. After clicking the third bottom bar child, it waits for the ToolFragment's
 * grid to lay out five items. It then checks each item's title and icon resource, and that
 * clicking the item starts the matching tool activity. The three arrays are parallel and follow
 * the grid order.
 */
package cn.drabevex.earthquake.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {
    @Test
    public void gridShowsToolsAndOpensEach() {
        TestSupport.startServer();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_bottomnavbar)).getChildAt(2).performClick();
        // A one-element array lets the polling callback hand the found grid back to the test body.
        final RecyclerView[] grid = new RecyclerView[1];
        TestSupport.waitFor("tool grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Fragments are searched on every poll, since the tool fragment's view may not
                // exist yet on the first calls.
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof ToolFragment && f.getView() != null) {
                        grid[0] = (RecyclerView) f.getView().findViewById(R.id.swipe_target);
                    }
                }
                // Counts laid-out children, not adapter items, because the loop below reads the
                // child views directly.
                return grid[0] != null && grid[0].getChildCount() == 5;
            }
        });
        String[] titles = {"指南针", "手电筒", "GPS位置", "求救声音", "避难场所"};
        int[] images = {R.drawable.tool_compass, R.drawable.tool_flashlight, R.drawable.tool_gps, R.drawable.tool_sound, R.drawable.tool_refuge};
        Class<?>[] screens = {ToolCompassActivity.class, ToolFlashlightActivity.class, ToolGPSActivity.class, ToolSoundActivity.class, ToolRefugeActivity.class};
        for (int i = 0; i < 5; i++) {
            View item = grid[0].getChildAt(i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.tool_item_title)).getText().toString());
            // Compares the resource each icon was loaded from, not the pixels.
            assertEquals(images[i], shadowOf(((ImageView) item.findViewById(R.id.tool_item_image)).getDrawable()).getCreatedFromResId());
            item.performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
