/*
 * Shows the device's GPS fix and the address near it. Each resume calls refreshLocation, which
 * checks fine-location permission and the GPS provider. Depending on the result, it either
 * requests the permission, shows an error with a retry or settings action, or shows the last known
 * fix and subscribes to updates. Each fix fills the coordinate fields in onLocationChanged. A fix
 * that has moved far enough also starts an asynchronous AMap reverse geocode, which fills the
 * address fields. Updates are removed in onPause.
 */
package cn.drabevex.earthquake.ui.tool;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.helper.system.LocationHelper;
import com.dalviria.easyandroid.helper.span.SpanBuilder;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.util.List;

/**
 * GPS位置
 */
public class ToolGPSActivity extends EasyActivity implements LocationListener {

    @Bind(R.id.titlebar)
    private TitleBar titleBar;

    @Bind(R.id.loading_layout)
    private LoadingLayout loadingLayout;

    /**
     * Holds the fix that last started a reverse geocode. Later fixes are compared against it, not
     * against the previous fix.
     */
    private Location lastLocation;

    /**
     * Set by a denial. The permission dialog pauses the screen, and a refresh on the resume that
     * follows would ask again at once; after a denial only the error's button asks.
     */
    private boolean permissionDenied = false;

    /**
     * Passed as the request code to EasyPermission for the location permission.
     */
    public static final int LOCATION_REQUEST_CODE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_gps_activity);
        // Fills the @Bind fields, so it must run before titleBar is used.
        ViewBinder.bind(this);

        titleBar.setTitle(R.string.tool_gps);
        titleBar.setLeftAction(new TitleBar.BackAction(this));
    }

    /**
     * Three cases. If fine location permission is missing on a device with a GPS provider, ask for
     * it, unless it was denied here: then the denial error stays. If GPS is on, or there is no GPS
     * provider, show the position or a no-GPS error. If GPS is present but off, show an error
     * whose button opens location settings.
     */
    public void refreshLocation() {
        if(!EasyPermission.hasPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) && LocationHelper.hasGpsProvider(this)){
            if (!permissionDenied) {
                requestPermission();
            }
        } else if(LocationHelper.isGpsEnabled(this) || !LocationHelper.hasGpsProvider(this)){
            if(!LocationHelper.hasGpsProvider(this)) {
                loadingLayout.showError(getString(R.string.location_error_no_gps), null);
            } else {
                // A fix with a latitude or longitude of exactly 0 counts as no fix, and the
                // loading message is shown instead.
                Location location = LocationHelper.getLastKnownLocation(this);
                if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0){
                    onLocationChanged(location);
                } else {
                    loadingLayout.showLoading(getString(R.string.location_positioning));
                }
                // A minimum time of 0 and a minimum distance of 0 deliver every update to this
                // activity's onLocationChanged. onPause removes the listener again.
                LocationHelper.requestLocationUpdates(this, 0, 0, this);
            }
        } else {
            // Joins the title and message with a full-width comma. The button opens the location
            // settings.
            loadingLayout.showError(getString(R.string.location_error_dialog_title) + "，" + getString(R.string.location_error_dialog_message1), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocationHelper.openLocationSettings(ToolGPSActivity.this);
                }
            });
        }
    }

    public void requestPermission() {
        // A grant calls refreshLocation again, and with the permission now held, the first branch
        // no longer applies. A denial sets the flag and shows an error with a retry button.
        EasyPermission.with(this).requestCode(LOCATION_REQUEST_CODE).permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}).callback(new EasyPermission.PermissionCallback() {

            @Override
            public void onPermissionGranted(int requestCode, List<String> list) {
                refreshLocation();
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> list) {
                permissionDenied = true;
                loadingLayout.showError(getString(R.string.location_error_dialog_title) + "，" + getString(R.string.location_error_dialog_message2), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Called directly here, so the user's tap can ask again even though
                        // permissionDenied is set.
                        requestPermission();
                    }
                });
            }
        }).request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered to this activity re-runs refreshLocation, which picks up any
        // change to GPS or permission.
        refreshLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the updates while the activity is paused. The next onResume subscribes again
        // through refreshLocation.
        LocationHelper.removeUpdates(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Hides the loading or error overlay so the filled-in fields can be seen.
        loadingLayout.hide();

        ViewBinder.setText(this, R.id.tool_gps_lng, new SpanBuilder().append(getString(R.string.earthquake_lng)).append(": ").append(Double.toString(location.getLongitude())).append("°"));
        ViewBinder.setText(this, R.id.tool_gps_lat, new SpanBuilder().append(getString(R.string.earthquake_lat)).append(": ").append(Double.toString(location.getLatitude())).append("°"));
        ViewBinder.setText(this, R.id.tool_gps_accuracy, new SpanBuilder().append(getString(R.string.location_accuracy)).append(": ").append(Float.toString(location.getAccuracy())).append(getString(R.string.unit_meter)));
        ViewBinder.setText(this, R.id.tool_gps_altitude, new SpanBuilder().append(getString(R.string.location_altitude)).append(": ").append(Double.toString(location.getAltitude())).append(getString(R.string.unit_meter)));
        // The bearing and speed fields get an empty suffix, so they show no unit.
        ViewBinder.setText(this, R.id.tool_gps_bearing, new SpanBuilder().append(getString(R.string.location_bearing)).append(": ").append(Float.toString(location.getBearing())).append(""));
        ViewBinder.setText(this, R.id.tool_gps_speed, new SpanBuilder().append(getString(R.string.location_speed)).append(": ").append(Float.toString(location.getSpeed())).append(""));

        // Geocodes the first fix, and after that only fixes more than 10 from lastLocation by
        // EarthquakeUtil.getDistance. lastLocation is updated before the lookup returns, so a
        // failed lookup is not retried until the device moves that far again.
        if (lastLocation == null || EarthquakeUtil.getDistance(lastLocation.getLongitude(), lastLocation.getLatitude(), location.getLongitude(), location.getLatitude()) > 10) {
            lastLocation = location;
            //经纬度转换地址
            GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                    // The result is used only when the status code is 1000, the district is
                    // non-empty and there is at least one POI. Otherwise, the address fields keep
                    // their previous text.
                    if(code == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                            && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())
                            && regeocodeResult.getRegeocodeAddress().getPois() != null
                            && regeocodeResult.getRegeocodeAddress().getPois().size() > 0) {
                        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();

                        ViewBinder.setText(ToolGPSActivity.this, R.id.tool_gps_country, new SpanBuilder().append(getString(R.string.location_country)).append(": ").append(regeocodeAddress.getCountry()));
                        ViewBinder.setText(ToolGPSActivity.this, R.id.tool_gps_province, new SpanBuilder().append(getString(R.string.location_province)).append(": ").append(regeocodeAddress.getProvince()));
                        ViewBinder.setText(ToolGPSActivity.this, R.id.tool_gps_city, new SpanBuilder().append(getString(R.string.location_city)).append(": ").append(regeocodeAddress.getCity()));
                        ViewBinder.setText(ToolGPSActivity.this, R.id.tool_gps_district, new SpanBuilder().append(getString(R.string.location_district)).append(": ").append(regeocodeAddress.getDistrict()));
                        ViewBinder.setText(ToolGPSActivity.this, R.id.tool_gps_township, new SpanBuilder().append(getString(R.string.location_township)).append(": ").append(regeocodeAddress.getTownship()));
                        // The address is built from the first POI's title plus the "near" suffix
                        // string.
                        ViewBinder.setText(ToolGPSActivity.this, R.id.tool_gps_address, new SpanBuilder().append(getString(R.string.location_address)).append(": ").append(regeocodeAddress.getPois().get(0).getTitle()).append(getString(R.string.location_address_near)));
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
            // The query uses a search radius of 1000 meters, and "gps" marks the point as raw GPS
            // coordinates.
            geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 1000, "gps"));
        }
    }

    /**
     * The LocationListener interface requires this callback; provider status changes are not
     * handled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
