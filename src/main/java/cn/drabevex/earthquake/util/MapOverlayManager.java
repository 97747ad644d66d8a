package cn.drabevex.earthquake.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of items and the map marker of each, at the same positions. Each marker's object
 * is the Integer index of its item, so a marker click can find the item with getItem.
 */
public abstract class MapOverlayManager<T> {
    public AMap map;

    private ArrayList<T> items = new ArrayList<T>();
    private ArrayList<Marker> markers = new ArrayList<Marker>();

    /**
     * Zoom level used by moveCamera and animateCamera.
     */
    private float zoom = 10F;

    public MapOverlayManager(AMap map) {
        this.map = map;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void moveCamera(double lng, double lat) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    public void animateCamera(double lng, double lat) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    public void animateToZoom(double lng, double lat, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public Marker getMarker(int index) {
        return markers.get(index);
    }

    /**
     * Returns null when the item has no marker.
     */
    public Marker getMarker(T item) {
        int index = indexOf(item);
        return index >= 0 ? markers.get(index) : null;
    }

    public Marker addMarker(Context context, MarkerOptions options, T item) {
        items.add(item);
        Marker marker = map.addMarker(options);
        marker.setObject(Integer.valueOf(items.size() - 1));
        markers.add(marker);
        return marker;
    }

    public void addMarkers(Context context, List<T> list) {
        if (list == null) {
            return;
        }
        for (T item : list) {
            addMarker(context, createLargeMarker(context, item), item);
        }
    }

    /**
     * Removes every marker from the map before emptying both lists.
     */
    public void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        items.clear();
    }

    public abstract MarkerOptions createLargeMarker(Context context, T item);

    public MarkerOptions createNormalMarker(Context context, int index) {
        return createLargeMarker(context, getItem(index));
    }
}
