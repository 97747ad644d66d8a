/*
 * Drives the main screen end to end under Robolectric. With TestSupport's server and fix set up,
 * it clicks each bottom bar child in turn and checks the pager page, the selected state and the
 * page's title text. It then checks that reselecting the home tab refills its list and that back
 * finishes the activity. The later steps depend on the loop ending on tab 0, so the home page is
 * current when it is reselected.
 */
package cn.drabevex.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;

import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void fourTabsShowTheirPagesHomeReselectRefreshesAndBackLeaves() {
        TestSupport.startServer();
        TestSupport.giveFix(30.657, 104.065);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_bottomnavbar);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
        EasyViewPagerFragmentAdapter<?> pages = (EasyViewPagerFragmentAdapter<?>) pager.getAdapter();
        List<String> tabs = TestSupport.texts(bar);
        assertEquals(Arrays.asList("首页", "地图", "工具", "我的"), tabs);
        // Home is visited last, so the reselect below hits the tab already shown. Idling the main
        // looper after each click lets the page switch settle before the asserts.
        for (int i : new int[]{1, 2, 3, 0}) {
            bar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(bar.getChildAt(i).isSelected());
            // Each page's titlebar must show the same text as its tab, e.g. page 1 shows the label
            // of bar child 1.
            View title = pages.getItem(i).getView().findViewById(R.id.titlebar);
            assertEquals(tabs.get(i), TestSupport.texts(title).get(0));
        }

        final RecyclerView list = (RecyclerView) pages.getItem(0).getView().findViewById(R.id.swipe_target);
        Callable<Boolean> rows = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        };
        TestSupport.waitFor("the home rows", rows);
        ((CommonAdapter<?>) list.getAdapter()).setItems(new ArrayList());
        bar.getChildAt(0).performClick();
        // Reselecting the current tab must reload the list rather than do nothing.
        TestSupport.waitFor("rows after reselecting home", rows);

        activity.onBackPressed();
        // Home is the root screen, so back finishes the activity instead of switching pages.
        assertTrue(activity.isFinishing());
    }
}
