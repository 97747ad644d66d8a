// Part of the AMap search SDK stand-in: the small place table (class path /stubs/places.json) that
// GeocodeSearch and PoiSearch answer from, in place of AMap's search servers.
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaceTable {
    private static final double EARTH_RADIUS = 6371000;

    public static class District {
        public String country;
        public String province;
        public String city;
        public String cityCode;
        public String district;
        public String adCode;
        public String township;
        public String street;
        public double lat;
        public double lng;
        public List<Place> pois;
    }

    public static class Place {
        public String title;
        public String address;
        public String typeCode;
        public String tel;
        public double lat;
        public double lng;
    }

    private static PlaceTable instance;

    private List<District> districts;

    /**
     * Parses the table on the first call and returns that same instance afterwards; without the
     * resource on the class path it throws IllegalStateException.
     */
    public static synchronized PlaceTable get() {
        if (instance == null) {
            InputStream in = PlaceTable.class.getResourceAsStream("/stubs/places.json");
            if (in == null) {
                throw new IllegalStateException("/stubs/places.json is not on the class path");
            }
            instance = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), PlaceTable.class);
        }
        return instance;
    }

    public List<District> getDistricts() {
        return districts;
    }

    /**
     * The places of every district that pass the filter and lie within radius metres of the
     * point, as PoiItems nearest first.
     */
    public List<PoiItem> findPois(LatLonPoint point, double radius, String typeCode) {
        List<PoiItem> result = new ArrayList<PoiItem>();
        for (District district : districts) {
            for (Place place : district.pois) {
                if (typeCode != null && !typeCode.isEmpty() && !typeCode.equals(place.typeCode)) {
                    continue;
                }
                double distance = distance(point.getLatitude(), point.getLongitude(), place.lat, place.lng);
                if (distance <= radius) {
                    result.add(new PoiItem(place.title, place.address, place.tel == null ? "" : place.tel,
                            new LatLonPoint(place.lat, place.lng), (int) Math.round(distance)));
                }
            }
        }
        Collections.sort(result, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                // Distances are already rounded to whole metres, so 12.4 m and 12.6 m sort as 12
                // and 13, and equal distances keep table order because Collections.sort is stable.
                return Integer.compare(a.getDistance(), b.getDistance());
            }
        });
        return result;
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
