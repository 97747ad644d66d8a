/*
 * Builds and tracks the AMap overlays that show earthquakes. Markers are TextViews showing the
 * magnitude with one decimal, drawn over a magnitude-based background and turned into bitmap
 * icons, in a small and a large size. They are handed to the inherited addMarker. Range circles, a
 * dotted distance line and its distance label are added straight to the map, and each handle goes
 * into its own list. clearCircles, clearPolylines and clearTexts can then take them off the map
 * again, each independently of the others.
 */
package cn.drabevex.earthquake.ui;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtil;
import cn.drabevex.earthquake.util.MapOverlayManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.dalviria.easyandroid.util.res.ColorUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EarthquakeMarkers extends MapOverlayManager<Earthquake> {

    /**
     * Holds every circle added by addRangeCircles so that clearCircles can remove them from the
     * map. The polylines and texts lists below do the same for addDistanceLine.
     */
    private ArrayList<Circle> circles = new ArrayList<Circle>();
    private ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    private ArrayList<Text> texts = new ArrayList<Text>();

    public EarthquakeMarkers(AMap map) {
        super(map);
    }

    /**
     * Builds one small icon per earthquake and passes it, together with the item, to the inherited
     * addMarker. An empty list adds nothing.
     */
    public void addSmallMarkers(Context context, List<Earthquake> list) {
        for(Earthquake item : list) {
            addMarker(context, createSmallMarker(context, item), item);
        }
    }

    public void addLargeMarkers(Context context, List<Earthquake> list) {
        for(Earthquake item : list) {
            addMarker(context, createLargeMarker(context, item), item);
        }
    }

    /**
     * Each line is removed from the map first, and then the list is emptied, so a second call does
     * not remove the same lines again.
     */
    public void clearPolylines() {
        for(Polyline item : polylines) {
            item.remove();
        }
        polylines.clear();
    }

    public void clearTexts() {
        for(Text item : texts) {
            item.remove();
        }
        texts.clear();
    }

    /**
     * The large variant is a 28dp square with 10sp text and 5dp top padding. For example, a
     * magnitude of 4.56 is shown as "4.6". fromView renders the configured TextView into the
     * marker's bitmap.
     */
    @Override
    public MarkerOptions createLargeMarker(Context context, Earthquake item) {
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat("0.0").format(item.getMag()));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, DimenUtils.dpToPx(context, 5), 0, 0);
        // spToPx has already converted the size, so the size is passed in pixels rather than sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.spToPx(context, 10));
        textView.setWidth(DimenUtils.dpToPx(context, 28));
        textView.setHeight(DimenUtils.dpToPx(context, 28));
        textView.setBackgroundResource(EarthquakeUtil.getMagBackgroundRes(context, item.getMag()));
        return new MarkerOptions().position(new LatLng(item.getLat(), item.getLng())).icon(BitmapDescriptorFactory.fromView(textView));
    }

    /**
     * Looks up the item by its index through getItem and always gives it the small style.
     */
    public MarkerOptions createMarker(Context context, int index) {
        return createSmallMarker(context, getItem(index));
    }

    /**
     * Same layout as createLargeMarker but smaller: an 18dp square, 7sp text and 3dp top padding.
     */
    public MarkerOptions createSmallMarker(Context context, Earthquake item) {
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat("0.0").format(item.getMag()));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, DimenUtils.dpToPx(context, 3), 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.spToPx(context, 7));
        textView.setWidth(DimenUtils.dpToPx(context, 18));
        textView.setHeight(DimenUtils.dpToPx(context, 18));
        textView.setBackgroundResource(EarthquakeUtil.getMagBackgroundRes(context, item.getMag()));
        return new MarkerOptions().position(new LatLng(item.getLat(), item.getLng())).icon(BitmapDescriptorFactory.fromView(textView));
    }

    public void clearCircles() {
        for(Circle circle : circles) {
            circle.remove();
        }
        circles.clear();
    }

    /**
     * Draws one circle for each whole magnitude step, growing in 50 km steps. For example,
     * magnitude 3.7 runs mag = 1, 2, 3 and draws radii of 50, 100 and 150 km. Any magnitude below
     * 1 draws no circles. Each fill is 20% opaque, so the overlapping circles stack darker toward
     * the center.
     */
    public void addRangeCircles(Context context, Earthquake earthquake) {
        for(int mag = 1; mag <= earthquake.getMag(); mag++) {
            Circle circle = map.addCircle(new CircleOptions()
                    .center(new LatLng(earthquake.getLat(), earthquake.getLng()))
                    .radius(mag * 50000)
                    .fillColor(ColorUtils.withAlpha(0.2f, EarthquakeUtil.getMagColor(context, earthquake.getMag())))
                    .strokeColor(ColorUtils.withAlpha(0.2f, EarthquakeUtil.getMagColor(context, earthquake.getMag())))
                    .strokeWidth(1));
            circles.add(circle);
        }
    }

    /**
     * Draws a dotted line in the magnitude's color from the current position to the epicenter and
     * labels it at the average of the two coordinates. The line and the label are kept in separate
     * lists, so each has its own clear method.
     */
    public void addDistanceLine(Context context, Earthquake earthquake, Location currentLocation) {
        Polyline polyline = map.addPolyline(new PolylineOptions()
                .add(
                        new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                        new LatLng(earthquake.getLat(), earthquake.getLng()))
                .width(8)
                .setDottedLine(true)
                .color(EarthquakeUtil.getMagColor(context, earthquake.getMag())));
        polylines.add(polyline);

        // The label gives the length of the line, measured between its two points.
        double distance = EarthquakeUtil.getDistance(currentLocation.getLongitude(), currentLocation.getLatitude(), earthquake.getLng(), earthquake.getLat());
        // Distances over 100 are rounded to whole numbers and anything else keeps one decimal. For
        // example, 235.4 becomes "235" and 42.37 becomes "42.4".
        Text text = map.addText(new TextOptions()
                .text(new DecimalFormat(distance > 100.0 ? "0" : "0.0").format(distance) + context.getString(R.string.unit_km))
                .fontColor(EarthquakeUtil.getMagColor(context, earthquake.getMag()))
                .fontSize(DimenUtils.spToPx(context, 10))
                .position(new LatLng((earthquake.getLat() + currentLocation.getLatitude()) / 2d, (earthquake.getLng() + currentLocation.getLongitude()) / 2d)));
        texts.add(text);
    }
}
