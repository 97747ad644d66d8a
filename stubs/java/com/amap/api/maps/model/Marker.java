// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker: a marker drawn by the stand-in AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private MarkerOptions options;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Replaces position and icon, then redraws the map.
     */
    public void setMarkerOptions(MarkerOptions options) {
        this.options = options;
        map.invalidate();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
