// Stand-in for the AMap SDK's com.amap.api.maps.Projection: maps a LatLng to a screen pixel with a
// plain Web-Mercator projection (a world of 256·2^zoom px, the camera centre in the middle of the view).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private static final double EARTH_RADIUS = 6378137;
    private static final double MAX_LATITUDE = 85.05112878;

    private final LatLng center;
    private final float zoom;
    private final int width;
    private final int height;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = worldX(latLng.longitude) - worldX(center.longitude) + width / 2d;
        double y = worldY(latLng.latitude) - worldY(center.latitude) + height / 2d;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /**
     * Ground metres covered by one pixel at the given latitude.
     */
    double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(clampLatitude(latitude))) * 2 * Math.PI * EARTH_RADIUS / worldSize();
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(clampLatitude(latitude)));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private static double clampLatitude(double latitude) {
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
    }
}
