// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch: reverse geocoding
// answered from the stand-in place table (stubs/places.json) instead of AMap's servers.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    /** The search SDK's success code. */
    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The address is that of the nearest district whose centre lies within the query's radius;
     * with none, the address fields stay empty. The places within the radius come along as POIs.
     * The answer is posted to the main thread with code 1000.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        PlaceTable table = PlaceTable.get();
        PlaceTable.District nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (PlaceTable.District district : table.getDistricts()) {
            double distance = PlaceTable.distance(point.getLatitude(), point.getLongitude(), district.lat, district.lng);
            if (distance <= query.getRadius() && distance < nearestDistance) {
                nearest = district;
                nearestDistance = distance;
            }
        }
        RegeocodeAddress address = new RegeocodeAddress();
        if (nearest != null) {
            address.country = nearest.country;
            address.province = nearest.province;
            address.city = nearest.city;
            address.cityCode = nearest.cityCode;
            address.district = nearest.district;
            address.adCode = nearest.adCode;
            address.township = nearest.township;
            address.streetNumber = new StreetNumber(nearest.street);
            // A municipality repeats the province as its city; it is named once.
            address.formatAddress = nearest.province + (nearest.city.equals(nearest.province) ? "" : nearest.city)
                    + nearest.district + nearest.township + nearest.street;
        }
        address.pois = table.findPois(point, query.getRadius(), null);
        final RegeocodeResult result = new RegeocodeResult(address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }
}
