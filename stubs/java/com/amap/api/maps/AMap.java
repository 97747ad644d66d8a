// Stand-in for the AMap SDK's com.amap.api.maps.AMap: camera, overlays (markers, circles, lines,
// texts) drawn flat by MapView, marker clicks, screenshots, and "my location" fed by Android's
// LocationManager and handed over as Inner_3dMap_location. Every callback is posted to the main thread.
package com.amap.api.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.ArrayList;
import java.util.List;

/**
 * Map painted flat on the view's own canvas, with no map tiles, pan or zoom gestures and no
 * my-location dot. Overlays are painted in draw(), taps are hit-tested against markers in onTap(),
 * and fixes come from Android's LocationManager instead of the SDK's location service.
 */
public class AMap {
    /** Error code handed over when the fine-location permission is missing. */
    static final int ERROR_NO_PERMISSION = 12;
    /** Error code handed over when neither the GPS nor the network provider is switched on. */
    static final int ERROR_LOCATION_OFF = 13;

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;
    private static final long LOCATION_INTERVAL = 2000;
    private static final int SCREENSHOT_DEFAULT_WIDTH = 320;
    private static final int SCREENSHOT_DEFAULT_HEIGHT = 240;
    private static final int BACKGROUND_COLOR = Color.rgb(0xF2, 0xEF, 0xE9);
    private static final float DEFAULT_MARKER_RADIUS = 10;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView mapView;
    private final Handler locationHandler = new Handler(Looper.getMainLooper());
    private final Handler screenShotHandler = new Handler(Looper.getMainLooper());

    private LatLng cameraTarget = new LatLng(39.90923, 116.397428);
    private float cameraZoom = 10;

    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Text> texts = new ArrayList<Text>();
    private final List<Marker> markers = new ArrayList<Marker>();

    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private LocationListener locationListener;
    private Location myLocation;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- camera ----

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        invalidate();
    }

    /**
     * The flat renderer has no animation: the camera jumps to the target.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom, mapView.getWidth(), mapView.getHeight());
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        invalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    public Text addText(TextOptions options) {
        Text text = new Text(this, options);
        texts.add(text);
        invalidate();
        return text;
    }

    /**
     * Called by an overlay's remove(): it is no longer drawn.
     */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        circles.remove(overlay);
        polylines.remove(overlay);
        texts.remove(overlay);
        invalidate();
    }

    /**
     * Redraws the map view.
     */
    public void invalidate() {
        mapView.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    // ---- my location ----

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    /**
     * Turning it on (again) first stops any earlier updates. Without the fine-location permission,
     * or with both the GPS and the network provider off, the listener gets one location carrying
     * an error code and no coordinates. Otherwise the last known fix (if any) and every new fix of
     * the GPS and network providers are handed over.
     */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        // Unlike the SDK, turning this on draws no location indicator on the map. Fixes reach only
        // the listener and getMyLocation().
        stopLocation();
        if (!enabled) {
            return;
        }
        Context context = mapView.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            postError(ERROR_NO_PERMISSION);
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<String>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                providers.add(provider);
            }
        }
        boolean enabledProvider = false;
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                enabledProvider = true;
            }
        }
        if (!enabledProvider) {
            postError(ERROR_LOCATION_OFF);
            return;
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                postFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location lastKnown = null;
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, 0, locationListener, Looper.getMainLooper());
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        if (lastKnown != null) {
            postFix(lastKnown);
        }
    }

    /**
     * The latest good fix handed to the listener, or null before the first one.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    private void stopLocation() {
        locationHandler.removeCallbacksAndMessages(null);
        if (locationListener != null) {
            LocationManager locationManager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private void postError(int errorCode) {
        final Inner_3dMap_location location = new Inner_3dMap_location("lbs");
        location.setErrorCode(errorCode);
        locationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    private void postFix(Location fix) {
        final Inner_3dMap_location location = new Inner_3dMap_location(fix.getProvider());
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setAccuracy(fix.getAccuracy());
        location.setTime(fix.getTime());
        location.setErrorCode(0);
        locationHandler.post(new Runnable() {
            @Override
            public void run() {
                myLocation = location;
                if (myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    // ---- screenshot ----

    /**
     * Draws the map (at the view's size, or a small default size before layout) into a bitmap and
     * posts it to the listener.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : SCREENSHOT_DEFAULT_WIDTH;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : SCREENSHOT_DEFAULT_HEIGHT;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), width, height);
        screenShotHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    // ---- MapView lifecycle ----

    void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_camera_zoom")) {
            cameraTarget = new LatLng(savedInstanceState.getDouble("amap_camera_latitude"), savedInstanceState.getDouble("amap_camera_longitude"));
            cameraZoom = savedInstanceState.getFloat("amap_camera_zoom");
        }
    }

    void onResume() {
        invalidate();
    }

    /**
     * Empty here, whereas the SDK pauses map rendering on pause. Location updates and posted
     * callbacks keep running through a pause until onDestroy() or setMyLocationEnabled(false).
     */
    void onPause() {
    }

    void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap_camera_latitude", cameraTarget.latitude);
        outState.putDouble("amap_camera_longitude", cameraTarget.longitude);
        outState.putFloat("amap_camera_zoom", cameraZoom);
    }

    void onDestroy() {
        stopLocation();
        screenShotHandler.removeCallbacksAndMessages(null);
        markers.clear();
        circles.clear();
        polylines.clear();
        texts.clear();
    }

    // ---- drawing and taps ----

    /**
     * Background, then circles, lines, texts and markers, each kind in the order added.
     */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(BACKGROUND_COLOR);
        Projection projection = new Projection(cameraTarget, cameraZoom, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (Circle circle : circles) {
            CircleOptions options = circle.getOptions();
            Point center = projection.toScreenLocation(options.getCenter());
            float radius = (float) (options.getRadius() / projection.metersPerPixel(options.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(options.getStrokeWidth());
            paint.setColor(options.getStrokeColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
        }

        for (Polyline polyline : polylines) {
            PolylineOptions options = polyline.getOptions();
            Path path = new Path();
            for (int i = 0; i < options.getPoints().size(); i++) {
                Point point = projection.toScreenLocation(options.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(options.getWidth());
            linePaint.setColor(options.getColor());
            if (options.isDottedLine()) {
                linePaint.setPathEffect(new DashPathEffect(new float[]{options.getWidth() * 2, options.getWidth() * 2}, 0));
            }
            canvas.drawPath(path, linePaint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Text text : texts) {
            TextOptions options = text.getOptions();
            Point point = projection.toScreenLocation(options.getPosition());
            paint.setTextSize(options.getFontSize());
            paint.setColor(options.getFontColor());
            float baseline = point.y - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(options.getText() == null ? "" : options.getText(), point.x, baseline, paint);
        }

        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            BitmapDescriptor icon = marker.getOptions().getIcon();
            if (icon != null) {
                canvas.drawBitmap(icon.getBitmap(), point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
            } else {
                // Without an icon the SDK shows its default marker image. Here a plain red dot is
                // drawn instead, sitting just above the point, and onTap() treats it as a 20 px
                // box.
                paint.setColor(Color.RED);
                canvas.drawCircle(point.x, point.y - DEFAULT_MARKER_RADIUS, DEFAULT_MARKER_RADIUS, paint);
            }
        }
    }

    /**
     * Hands a tap to the marker-click listener for the topmost marker whose bitmap covers it. A
     * marker's bitmap is anchored at its bottom centre.
     */
    void onTap(float x, float y) {
        if (markerClickListener == null) {
            return;
        }
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            BitmapDescriptor icon = marker.getOptions().getIcon();
            float width = icon != null ? icon.getWidth() : DEFAULT_MARKER_RADIUS * 2;
            float height = icon != null ? icon.getHeight() : DEFAULT_MARKER_RADIUS * 2;
            if (x >= point.x - width / 2 && x <= point.x + width / 2 && y >= point.y - height && y <= point.y) {
                // The listener's boolean return is ignored here. In the SDK, a false return lets
                // the map's own handling of the click go on. Either way, only the topmost hit
                // marker is reported.
                markerClickListener.onMarkerClick(marker);
                return;
            }
        }
    }
}
