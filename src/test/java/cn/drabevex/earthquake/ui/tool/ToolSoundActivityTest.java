/*
 * Drives the sound tool screen under Robolectric by clicking cells of its grid and waiting until
 * each cell's selected flag matches an expected pattern. It first checks that nothing is selected
 * and that the grid shows six labels in order. It then checks that a click selects one cell, a
 * second click on that cell clears it, and a click on another cell moves the selection there.
 */
package cn.drabevex.earthquake.ui.tool;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ToolSoundActivityTest {
    private RecyclerView grid;

    @Test
    public void tapSelectsOneSoundAtATime() {
        grid = (RecyclerView) Robolectric.buildActivity(ToolSoundActivity.class).setup().get().findViewById(R.id.swipe_target);
        tap(-1, "000000");
        assertEquals(Arrays.asList("哨声", "警报", "敲击", "呼救", "铃声", "汽笛"), TestSupport.texts(grid));
        tap(1, "010000");
        tap(1, "000000");
        tap(1, "010000");
        tap(4, "000010");
    }

    /**
     * A negative position clicks nothing and only waits for the current state. The pattern has one
     * character per grid child, in child order: "1" when its tool_sound_item view is selected and
     * "0" otherwise. For example, after clicking child 1 of six, the pattern is "010000".
     */
    private void tap(int position, final String selection) {
        if (position >= 0) {
            grid.getChildAt(position).performClick();
        }
        TestSupport.waitFor("selection " + selection, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = "";
                for (int i = 0; i < grid.getChildCount(); i++) {
                    shown += grid.getChildAt(i).findViewById(R.id.tool_sound_item).isSelected() ? "1" : "0";
                }
                return shown.equals(selection);
            }
        });
    }
}
