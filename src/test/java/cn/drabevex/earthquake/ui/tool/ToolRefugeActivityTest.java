/*
 * Tests the shelter map. With a fix given, it reads AMap's private marker list by reflection and
 * waits for the markers. It then taps markers to fill the info panel, checks that the selected
 * icon grows and the previous one shrinks back, and follows the call, navigate and close actions.
 * The tap and click helpers share the activity, map and panel fields that the test sets at its
 * start.
 */
package cn.drabevex.earthquake.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ToolRefugeActivityTest {
    /**
     * These fields are set at the start of the test and read by the tap and click helpers.
     */
    private ToolRefugeActivity activity;
    private MapView map;
    private View panel;

    @Test
    public void sheltersTappedCalledNavigatedAndClosed() throws Exception {
        TestSupport.giveFix(30.6570, 104.0650);
        activity = Robolectric.buildActivity(ToolRefugeActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.map_map_layout);
        // The layout's first child is the map view and its second is the info panel, so the order
        // inside map_map_layout matters.
        map = (MapView) layout.getChildAt(0);
        panel = layout.getChildAt(1);
        Field field = AMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        // The list is live, so polling it sees markers as soon as the map adds them.
        final List<Marker> markers = (List) field.get(map.getMap());
        TestSupport.waitFor("shelters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !markers.isEmpty();
            }
        });
        // places.json: 6 shelters within 50 km, nearest first
        assertEquals(6, markers.size());
        int width = markers.get(0).getOptions().getIcon().getWidth();
        // Tapping the first shelter fills the panel with its name, address and distance, plus the
        // three action labels.
        tap(markers.get(0));
        assertEquals(Arrays.asList("人民公园应急避难场所", "少城路12号", "距离：881米", "电话", "导航", "关闭"), TestSupport.texts(panel));
        // A shelter with one number dials it straight away; click returns the tel: URI of the
        // started intent.
        assertEquals("tel:028-86154105", click(R.id.tool_refuge_map_info_tel));
        tap(markers.get(4));
        // The selected marker's icon is wider than the default, and the previous selection goes
        // back to the original width.
        assertTrue(markers.get(4).getOptions().getIcon().getWidth() > width);
        assertEquals(width, markers.get(0).getOptions().getIcon().getWidth());
        click(R.id.tool_refuge_map_info_tel);
        // Calling this shelter opens a list dialog of numbers, and choosing item 1 dials the
        // second one.
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(numbers).performItemClick(1);
        assertEquals("tel:028-85552119", shadowOf(activity).getNextStartedActivity().getDataString());
        // Navigation builds a route URI from the shelter's latitude and longitude with t=0; the
        // name part is only checked to be non-empty.
        assertTrue(click(R.id.tool_refuge_map_info_go_map).matches("amapuri://route/plan/\\?dlat=30.6205&dlon=104.0875&dname=.+&t=0"));
        tap(markers.get(2));
        // A shelter without a number hides the call button.
        assertEquals(View.GONE, panel.findViewById(R.id.tool_refuge_map_info_tel).getVisibility());
        // a real tap on the middle of 关闭: no map control lies over it
        View close = panel.findViewById(R.id.tool_refuge_map_info_delete);
        int[] at = new int[2];
        int[] origin = new int[2];
        close.getLocationInWindow(at);
        layout.getLocationInWindow(origin);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touch coordinates are relative to the layout the events are dispatched to. The close
            // view's centre is its window position minus the layout's, plus half its size.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - origin[0] + close.getWidth() / 2, at[1] - origin[1] + close.getHeight() / 2, 0));
        }
        // Idles the main looper so any posted click handling runs before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    private void tap(Marker marker) {
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        // Down and up fall on the marker's projected pixel itself, with no offset.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private String click(int id) {
        panel.findViewById(id).performClick();
        // Idling first lets posted work start its activity; null means the click started none.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }
}
