// Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem: one place of the stand-in
// place table, with its distance in metres from the point searched around.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final String tel;
    private final LatLonPoint latLonPoint;
    private final int distance;

    public PoiItem(String title, String snippet, String tel, LatLonPoint latLonPoint, int distance) {
        this.title = title;
        this.snippet = snippet;
        this.tel = tel;
        this.latLonPoint = latLonPoint;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The address.
     */
    public String getSnippet() {
        return snippet;
    }

    /**
     * Phone numbers joined by ';', or empty.
     */
    public String getTel() {
        return tel;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /**
     * Metres from the point searched around.
     */
    public int getDistance() {
        return distance;
    }
}
