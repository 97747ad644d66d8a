/*
 * Shows a map around the user and marks places found by a POI search for type code "200400" within
 * 50 km, with a panel for the tapped place that offers calling and navigation. onCreate builds the
 * map view, panel and controls, starts location and routes marker taps through PoiMarkerHelper.
 * Each fix arrives in onMyLocationChange: the first successful one centers the camera and runs
 * onRefresh, every successful one is saved (reverse geocoded first when it lacks a district), and
 * one prompt may appear for permission, location settings or network. onRefresh searches
 * asynchronously and onPoiResult replaces all markers. The map view's lifecycle calls are
 * forwarded from the activity's own.
 */
package cn.drabevex.earthquake.ui.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.helper.NetworkHelper;
import com.dalviria.easyandroid.helper.ToastHelper;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;
import com.dalviria.easyandroid.helper.system.LocationHelper;
import com.dalviria.easyandroid.helper.system.MapAppHelper;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.util.List;

public class ToolRefugeActivity extends EasyActivity implements AMap.OnMyLocationChangeListener {
    /**
     * Request code handed to EasyPermission for the location permission request.
     */
    public static final int REQUEST_CODE_LOCATION = 1234;
    @Bind(R.id.titlebar)
    private TitleBar titleBar;

    private MapView mapView;
    private View poiInfoView;
    private PoiMarkerHelper poiHelper;
    /**
     * The place whose marker currently has the selected style; null until a marker is tapped.
     */
    private PoiItem selectedPoi;
    /**
     * Set on the first successful fix and never cleared. The camera move and POI search from a fix
     * therefore happen once per activity instance.
     */
    private boolean locationReceived = false;
    /**
     * While true, onMyLocationChange shows no further prompt. It is reset before each
     * startLocation call so a new location attempt can prompt again.
     */
    private boolean locationPromptShown = false;

    /**
     * Asks for fine location. A denial opens a non-cancelable dialog whose OK button asks again
     * and whose cancel button just closes it. A grant restarts location.
     */
    public void requestLocationPermission() {
        EasyPermission.with(this).requestCode(REQUEST_CODE_LOCATION).permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}).callback(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode, List<String> list) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.location_error_dialog_title).setMessageId(R.string.location_error_dialog_message2).setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                        requestLocationPermission();
                    }
                }).setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                    }
                }).setDialogCancelable(false).showInActivity(ToolRefugeActivity.this);
            }

            @Override
            public void onPermissionGranted(int requestCode, List<String> list) {
                // Cleared so that fixes after the grant can still show the next prompt, such as
                // location being switched off.
                locationPromptShown = false;
                EarthquakeUtil.startLocation(ToolRefugeActivity.this, mapView.getMap(), ToolRefugeActivity.this);
            }
        }).request();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.map_fragment);
        ViewBinder.bind(this);

        this.titleBar.setTitle(R.string.tool_refuge);
        this.titleBar.setLeftAction(new TitleBar.BackAction(this));


        // The map view is created in code with the application context. It must receive onCreate
        // with the saved state before its map is used.
        mapView = new MapView(this.getApplicationContext());
        mapView.onCreate(savedInstanceState);
        FrameLayout mapContentLayout = (FrameLayout) ViewBinder.findView(this, R.id.map_map_layout);
        mapContentLayout.addView(mapView);
        // The panel is added after the map so it draws on top of it.
        mapContentLayout.addView(poiInfoView = LayoutInflater.from(this).inflate(R.layout.tool_refuge_map_info_item, mapContentLayout, false));
        AMap aMap = mapView.getMap();
        // The location button animates to the current fix when one exists; otherwise it starts a
        // new location attempt.
        EarthquakeUtil.addMapControls(aMap, mapContentLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero latitude or a zero longitude counts as having no fix here.
                if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
                    poiHelper.animateCamera(mapView.getMap().getMyLocation().getLongitude(), mapView.getMap().getMyLocation().getLatitude());
                } else if (mapView != null) {
                    locationPromptShown = false;
                    EarthquakeUtil.startLocation(ToolRefugeActivity.this, mapView.getMap(), ToolRefugeActivity.this);
                }
            }
        }, null, null, null);
        locationPromptShown = false;
        EarthquakeUtil.startLocation(this, aMap, this);

        poiHelper = new PoiMarkerHelper(aMap);
        poiHelper.setZoom(10F);
        // Uses the coordinates saved by earlier fixes to show the area before a fresh fix arrives.
        if (EarthquakeUtil.getLatitude(this) != 0 && EarthquakeUtil.getLongitude(this) != 0) {
            poiHelper.moveCamera(EarthquakeUtil.getLongitude(this), EarthquakeUtil.getLatitude(this));
        }

        poiHelper.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The place is looked up by the Integer stored as the marker's object.
                PoiItem poi = poiHelper.getItem((Integer) marker.getObject());
                showPoiInfo(poi, true);
                poiHelper.animateCamera(poi.getLatLonPoint().getLongitude(), poi.getLatLonPoint().getLatitude());
                marker.setMarkerOptions(poiHelper.getSelectedMarkerOptions(ToolRefugeActivity.this, poi));
                // The previously selected marker is restored to the normal large style before
                // selectedPoi moves on. Tapping the same marker again keeps it selected.
                if (selectedPoi != null && selectedPoi != poi) {
                    Marker previous = poiHelper.getMarker(selectedPoi);
                    previous.setMarkerOptions(poiHelper.createLargeMarker(ToolRefugeActivity.this, selectedPoi));
                    selectedPoi = poi;
                } else {
                    selectedPoi = poi;
                }
                // Returning true consumes the tap, so the map's default marker handling does not
                // run.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Markers are cleared before the map view itself is destroyed.
        if (poiHelper != null) {
            poiHelper.clearMarkers();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMyLocationChange(Location location) {
        // Only this location type carries the error code and address fields. Any other Location is
        // ignored entirely, including the prompts below.
        if (location instanceof Inner_3dMap_location) {
            Inner_3dMap_location amapLocation = (Inner_3dMap_location) location;
            // An error code of 0 marks a successful fix; failed fixes skip saving but still reach
            // the prompt checks.
            if (amapLocation.getErrorCode() == 0) {
                if (!locationReceived) {
                    locationReceived = true;
                    poiHelper.moveCamera(amapLocation.getLongitude(), amapLocation.getLatitude());
                    // onRefresh reads the map's own current location rather than this fix, and
                    // returns early if that is still missing or at 0,0.
                    this.onRefresh();
                }
                if (TextUtils.isEmpty(amapLocation.getDistrict())) {
                    // No district in the fix, resolve the address by reverse geocoding
                    GeocodeSearch geocodeSearch = new GeocodeSearch(this);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                            // The address is stored only for result code 1000 with a non-empty
                            // district. Otherwise nothing from this fix is saved.
                            if (code == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                                amapLocation.setCountry(address.getCountry());
                                amapLocation.setCity(address.getCity());
                                amapLocation.setCityCode(address.getCityCode());
                                amapLocation.setDistrict(address.getDistrict());
                                amapLocation.setStreet(address.getStreetNumber() != null ? address.getStreetNumber().getStreet() : "");
                                amapLocation.setAddress(address.getFormatAddress());
                                amapLocation.setAdCode(address.getAdCode());
                                EarthquakeUtil.saveLocation(ToolRefugeActivity.this, amapLocation);

                                EarthquakeUtil.saveLatitude(ToolRefugeActivity.this, amapLocation.getLatitude());
                                EarthquakeUtil.saveLongitude(ToolRefugeActivity.this, amapLocation.getLongitude());
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });
                    // Searches within 10000 m of the fix, using AMap coordinates.
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 10000F, GeocodeSearch.AMAP);
                    // Asynchronous, so the callback may arrive after later fixes have already been
                    // handled.
                    geocodeSearch.getFromLocationAsyn(query);
                } else {
                    // The fix already names its district, so it is saved without a lookup.
                    EarthquakeUtil.saveLocation(ToolRefugeActivity.this, amapLocation);

                    EarthquakeUtil.saveLatitude(ToolRefugeActivity.this, amapLocation.getLatitude());
                    EarthquakeUtil.saveLongitude(ToolRefugeActivity.this, amapLocation.getLongitude());
                }
            }
            // Checks run in order: missing permission, location switched off, no network. Each
            // sets locationPromptShown, so at most one of them fires per fix.
            if (!locationPromptShown && !EasyPermission.hasPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) && LocationHelper.isLocationSupported(this)) {
                locationPromptShown = true;
                this.requestLocationPermission();
            }
            if (!locationPromptShown && !LocationHelper.isLocationEnabled(this) && LocationHelper.isLocationSupported(this)) {
                locationPromptShown = true;
                // OK opens the system location settings. Returning to the activity runs onResume,
                // which clears the flag and starts location again.
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.location_error_dialog_title).setMessageId(R.string.location_error_dialog_message1).setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                        LocationHelper.openLocationSettings(ToolRefugeActivity.this);
                    }
                }).setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                    }
                }).setDialogCancelable(false).showInActivity(this);
            }

            // A toast only; the flag still blocks further prompts until the next reset.
            if (!locationPromptShown && !NetworkHelper.isConnected(this)) {
                locationPromptShown = true;
                ToastHelper.show(ToolRefugeActivity.this, R.string.tips_no_network);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // My-location stays off while paused; onResume calls startLocation again.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    /**
     * Returns early while finishing or without a usable map location. Here only the exact 0,0
     * point counts as unusable.
     */
    public void onRefresh() {
        if (ActivityStateChecker.isFinishing(this)) {
            return;
        }
        if (mapView == null || mapView.getMap().getMyLocation() == null || (mapView.getMap().getMyLocation().getLatitude() == 0 && mapView.getMap().getMyLocation().getLongitude() == 0)) {
            return;
        }
        // Keyword from a string resource plus type code "200400".
        PoiSearch.Query query = new PoiSearch.Query(this.getString(R.string.tool_refuge_poi_type_200400), "200400", "");
        // One page of at most 100 places; further pages are never requested.
        query.setPageSize(100);
        query.setPageNum(1);

        PoiSearch poiSearch = new PoiSearch(this, query);
        // Limits the search to a 50000 m circle around the map's current location.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mapView.getMap().getMyLocation().getLatitude(), mapView.getMap().getMyLocation().getLongitude()), 50000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Wraps the place list, or null when there is no result, in an EasyListResult with
                // code 0.
                onPoiResult(new EasyListResult<PoiItem>(0, "", poiResult != null ? poiResult.getPois() : null, ""));
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            locationPromptShown = false;
            EarthquakeUtil.startLocation(this, mapView.getMap(), this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Fills and shows or hides the panel for one place. The click handlers are rebound on every
     * call so they act on the latest place, and the call button appears only when a number exists.
     */
    public void showPoiInfo(final PoiItem poi, boolean visible) {
        poiInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewBinder.setText(poiInfoView, R.id.tool_refuge_map_info_network_name, "" + poi.getTitle());
        ViewBinder.setText(poiInfoView, R.id.tool_refuge_map_info_network_address, "" + poi.getSnippet());

        // Distance as reported by the search, followed by the meter unit text.
        ViewBinder.setText(poiInfoView, R.id.tool_refuge_map_info_distance, this.getString(R.string.tool_refuge_distance) + poi.getDistance() + this.getString(R.string.unit_meter));

        ViewBinder.setVisible(poiInfoView, R.id.tool_refuge_map_info_tel, !TextUtils.isEmpty(poi.getTel()));

        ViewBinder.setOnClickListener(poiInfoView, R.id.tool_refuge_map_info_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                poiInfoView.setVisibility(View.GONE);
            }
        });

        ViewBinder.setOnClickListener(poiInfoView, R.id.tool_refuge_map_info_tel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tel = poi.getTel();
                if (!TextUtils.isEmpty(tel)) {
                    // Several numbers separated by ';' are offered as a list, and the chosen one
                    // is dialed through a "tel:" action.
                    if (tel.contains(";")) {
                        String[] telArr = tel.split(";");
                        EasyAlertDialogFragment.newInstance().setTitleId(R.string.tool_refuge_tel).setItems(telArr, new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                EasyTypeAction.start(ToolRefugeActivity.this, "", "action", "tel:" + telArr[which], "");
                            }
                        }).showInActivity(ToolRefugeActivity.this);
                    } else {
                        EasyTypeAction.start(ToolRefugeActivity.this, "", "action", "tel:" + tel, "");
                    }
                }
            }
        });

        ViewBinder.setOnClickListener(poiInfoView, R.id.tool_refuge_map_info_go_map, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 0 as the last argument when the place is more than 1000 m away, and 2
                // otherwise.
                MapAppHelper.navigate(ToolRefugeActivity.this, poi.getTitle(), poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude(), poi.getDistance() > 1000 ? 0 : 2);
            }
        });
    }

    public void onPoiResult(EasyListResult<PoiItem> result) {
        // Every marker is cleared first, so each search result fully replaces the previous set.
        poiHelper.clearMarkers();
        poiHelper.addMarkers(this, result.data);
    }
}
