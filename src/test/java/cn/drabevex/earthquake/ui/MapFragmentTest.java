/*
 * Exercises the map tab. It reads the fragment's private mapView and markerLayer by reflection,
 * then checks centring on the saved position and on a new fix, and marker counts before and after
 * the magnitude filter. It also checks that a marker tap starts the detail screen with that quake,
 * and that recreating the tab's view clears the markers. waitForMarkers hands back AMap's own
 * marker list, so later asserts on that same list see every change the map makes to it.
 */
package cn.drabevex.earthquake.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Point;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import cn.drabevex.earthquake.*;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.amap.api.maps.*;
import com.amap.api.maps.model.*;
import com.dalviria.easyandroid.helper.json.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * Looks only at fields declared on the target's exact class; an inherited field is not found
     * and getDeclaredField throws NoSuchFieldException.
     */
    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the label. The loop stops
     * as soon as a child subtree returns a match, and null comes back when none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /**
     * Projects the coordinate to pixels and expects the view's centre with integer halves, e.g. a
     * 1080 by 1920 view must give (540, 960).
     */
    static void assertCentre(MapView mapView, double lat, double lng) {
        Point centre = mapView.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), centre);
    }

    // a real tap just above the marker's anchor (icon bottom centre)
    static void tap(MapView mapView, Marker marker) {
        // Both events use the same pixel, with the up stamped 9 ms after the down.
        Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
    }

    @SuppressWarnings("unchecked")
    static List<Marker> waitForMarkers(AMap map, final int count) throws Exception {
        // Keeps a reference to the map's own list, not a copy, so the returned list keeps showing
        // later additions and removals.
        final List<Marker> markers = (List<Marker>) field(map, "markers");
        TestSupport.waitFor(count + " markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markers.size() == count;
            }
        });
        return markers;
    }

    @Test
    public void mapTabShowsQuakesFiltersLocatesAndOpensDetail() throws Exception {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // The saved position decides where the map first centres, before any fix exists.
        EarthquakeUtil.saveLatitude(app, 23.13);
        EarthquakeUtil.saveLongitude(app, 113.26);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(1);
        MapFragment fragment = (MapFragment) main.getSupportFragmentManager().getFragments().get(1);
        MapView mapView = (MapView) field(fragment, "mapView");
        EarthquakeMarkers layer = (EarthquakeMarkers) field(fragment, "markerLayer");
        View controls = main.findViewById(R.id.map_map_layout);
        assertCentre(mapView, 23.13, 113.26);

        // no permission at start: locate starts location again once it is granted
        TestSupport.giveFix(30.657, 104.065);
        find(controls, "定位").performClick();
        // Locating loads the quakes. Forty markers appear, and item 39's distance is positive, so
        // distances are measured from the new fix.
        List<Marker> markers = waitForMarkers(layer.map, 40);
        assertCentre(mapView, 30.657, 104.065);
        assertTrue(layer.getItem(39).getDistance() > 0);

        find(controls, "筛选").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.filter_magl_spinner)).setSelection(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMarkers(layer.map, 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(layer.getItem(i).getMag() >= 6);
        }

        // Moving the camera away first means the following assertCentre can only pass if locating
        // recentres the map, and it must do so without any waiting.
        layer.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        find(controls, "定位").performClick();
        assertCentre(mapView, 30.657, 104.065);

        shadowOf(main).clearNextStartedActivities();
        // The same live list now holds the 4 filtered markers, so index 3 is the last one. Its
        // object is the index into the layer's items.
        Marker marker = markers.get(3);
        tap(mapView, marker);
        Earthquake tapped = layer.getItem((Integer) marker.getObject());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EarthquakeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tapped.getId(), detail.getStringExtra("id"));
        // The detail intent carries the id as a string extra and the whole quake as JSON. The JSON
        // is parsed back and compared by place.
        assertEquals(tapped.getPlace(), GsonHelper.fromJson(detail.getStringExtra("earthquake"), Earthquake.class).getPlace());

        // the tab's view is made again: the old map is destroyed, its markers with it
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Both commits run at once, so the view has been rebuilt by the time the list is checked.
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(markers.isEmpty());
    }
}
