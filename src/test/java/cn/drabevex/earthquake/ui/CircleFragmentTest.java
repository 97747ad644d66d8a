/*
 * Adds a CircleFragment to a ToolPhoneActivity. It checks that the only visible text is its title
 * and that it contains the shared list view.
 */
package cn.drabevex.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.ui.tool.ToolPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {
    @Test
    public void showsItsTitleOverTheCommonList() {
        ToolPhoneActivity host = Robolectric.buildActivity(ToolPhoneActivity.class).setup().get();
        CircleFragment circle = new CircleFragment();
        // commitNow creates the fragment's view before returning, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, circle).commitNow();
        // A singleton list means no rows or other labels show any text yet.
        assertEquals(Collections.singletonList("圈子"), TestSupport.texts(circle.getView()));
        assertNotNull(circle.getView().findViewById(R.id.swipe_target));
    }
}
