/*
 * Opens EarthquakeDetailActivity for one quake and checks the panel texts, the bar colours and the
 * map overlays, read through private fields with helpers from MapFragmentTest. One test grants
 * location and expects a dotted distance line and label, then shares a stacked image through the
 * title bar. The other loads nearby quakes as markers, taps one, and expects the screen to switch
 * to it.
 */
package cn.drabevex.earthquake.ui;

import static cn.drabevex.earthquake.ui.MapFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;

import cn.drabevex.earthquake.*;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.*;
import com.dalviria.easyandroid.helper.json.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.DecimalFormat;
import java.util.*;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeDetailActivityTest {
    private EarthquakeDetailActivity activity;
    private MapView mapView;

    /**
     * The quake is passed twice, as its id and as serialized JSON; setup() runs create, start and
     * resume before the map view is read.
     */
    private void open() throws Exception {
        Earthquake quake = GsonHelper.fromJson("{id:'1002',mag:2.1,lat:31.02,lng:103.41,depth:10,time:'2024-05-01 08:30:00',place:'四川阿坝州汶川县'}", Earthquake.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarthquakeDetailActivity.class)
                .putExtra("id", quake.getId()).putExtra("earthquake", GsonHelper.toJson(quake));
        activity = Robolectric.buildActivity(EarthquakeDetailActivity.class, intent).setup().get();
        mapView = (MapView) field(activity, "mapView");
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> overlays(String kind) throws Exception {
        return (List<T>) field(mapView.getMap(), kind);
    }

    private List<String> panel() {
        return TestSupport.texts(activity.findViewById(R.id.earthquake_detail_info_layout));
    }

    /**
     * Positions are compared as LatLng strings rather than as doubles.
     */
    private static String at(double lat, double lng) {
        return new LatLng(lat, lng).toString();
    }

    // panel texts, bar colours and circles of q
    private void assertShows(Earthquake q, String... texts) throws Exception {
        // The title bar and the info panel must both have a ColorDrawable background in the
        // magnitude's colour; any other drawable fails the cast.
        for (int id : new int[]{R.id.titlebar, R.id.earthquake_detail_info_layout}) {
            assertEquals(EarthquakeUtil.getMagColor(activity, q.getMag()), ((ColorDrawable) activity.findViewById(id).getBackground()).getColor());
        }
        // Only the leading panel lines are compared, so a later distance line does not break the
        // check.
        assertEquals(Arrays.asList(texts), panel().subList(0, texts.length));
        List<Circle> circles = overlays("circles");
        // One circle per whole magnitude unit: (int) 2.1 is 2, giving radii 50000 and 100000.
        assertEquals((int) q.getMag(), circles.size());
        for (int i = 0; i < circles.size(); i++) {
            assertEquals(50000 * (i + 1), circles.get(i).getOptions().getRadius(), 0);
            assertEquals(at(q.getLat(), q.getLng()), circles.get(i).getOptions().getCenter().toString());
        }
    }

    @Test
    public void showsQuakeThenDistanceLineOnceLocatedAndShares() throws Exception {
        open();
        assertShows((Earthquake) field(activity, "earthquake"), "2.1", "四川阿坝州汶川县", "经度: 103.41", "纬度: 31.02", "深度: 10公里", "发震时刻: 2024-05-01 08:30:00");
        // Six lines before any fix; the seventh, the distance line, is absent.
        assertEquals(6, panel().size());
        assertTrue(overlays("polylines").isEmpty());

        // no permission at start: the screen asked, the user grants it
        TestSupport.giveFix(30.657, 104.065);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(EarthquakeDetailActivity.REQUEST_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        TestSupport.waitFor("distance line", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !overlays("polylines").isEmpty();
            }
        });
        // One decimal plus the unit; the same string must appear on the map's text label.
        String km = new DecimalFormat("0.0").format(EarthquakeUtil.getDistance(104.065, 30.657, 103.41, 31.02)) + "公里";
        assertEquals("距离: " + km, panel().get(6));
        Polyline line = (Polyline) overlays("polylines").get(0);
        assertTrue(line.getOptions().isDottedLine());
        // The line runs from the user's fix to the quake, in that order.
        assertEquals(Arrays.asList(at(30.657, 104.065), at(31.02, 103.41)).toString(), line.getOptions().getPoints().toString());
        assertEquals(km, ((Text) overlays("texts").get(0)).getOptions().getText());

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(2)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // panel, map shot and a panel-wide QR code stacked
        Bitmap image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        View info = activity.findViewById(R.id.earthquake_detail_info_layout);
        assertEquals(info.getWidth(), image.getWidth());
        // The QR code alone is as tall as the panel is wide, so with the panel and the map shot
        // the image must be taller than their sum.
        assertTrue(image.getHeight() > info.getHeight() + info.getWidth());
    }

    @Test
    public void nearbyShowsOtherQuakesAndTappingOneSwitchesToIt() throws Exception {
        // Server and fix come before open, so the nearby request and the location are both ready.
        TestSupport.startServer();
        TestSupport.giveFix(30.657, 104.065);
        open();
        find(activity.findViewById(R.id.earthquake_detail_map_layout), "附近").performClick();
        List<Marker> markers = waitForMarkers(mapView.getMap(), 39);
        EarthquakeMarkers layer = (EarthquakeMarkers) field(activity, "markers");
        for (Marker marker : markers) {
            // A marker's object is an index into the marker layer; none of the markers is the
            // opened quake "1002".
            assertNotEquals("1002", layer.getItem((Integer) marker.getObject()).getId());
        }
        // The opened quake, at 2.1, still has its two circles.
        assertEquals(2, overlays("circles").size());

        // the opened quake has no marker of its own: this first tap used to crash
        Marker marker = markers.get(38);
        Earthquake q = layer.getItem((Integer) marker.getObject());
        tap(mapView, marker);
        // The tapped quake's magnitude is shown with one decimal, and its colours and circles
        // replace the old ones.
        assertShows(q, new DecimalFormat("0.0").format(q.getMag()), q.getPlace(), "经度: " + q.getLng());
        List<Polyline> lines = overlays("polylines");
        // A single line remains and ends at the tapped quake, so the earlier line was replaced
        // rather than kept.
        assertEquals(1, lines.size());
        assertEquals(at(q.getLat(), q.getLng()), lines.get(0).getOptions().getPoints().get(1).toString());
        // The panel's distance line and the map label show the same text.
        assertEquals(panel().get(6), "距离: " + ((Text) overlays("texts").get(0)).getOptions().getText());
    }
}
