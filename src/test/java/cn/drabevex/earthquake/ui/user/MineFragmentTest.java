/*
 * Starts the test server, gives a location fix and opens the main screen, then switches to the
 * fourth bottom navigation item. It checks that the mine tab shows a title, a settings row and an
 * arrow, and that clicking the row starts SettingActivity.
 */
package cn.drabevex.earthquake.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.ui.MainActivity;
import cn.drabevex.earthquake.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Test
    public void mineTabHasOneRowThatOpensSettings() {
        TestSupport.startServer();
        TestSupport.giveFix(30.657, 104.065);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.main_bottomnavbar)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = activity.findViewById(R.id.mine_setting_layout);
        // Texts are read from the row's parent, so the title beside the row is included in the
        // list.
        assertEquals(Arrays.asList("我的", "设置", "›"), TestSupport.texts((View) row.getParent()));
        row.performClick();
        // Robolectric records the started intent instead of launching it, and its component names
        // the target activity.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
