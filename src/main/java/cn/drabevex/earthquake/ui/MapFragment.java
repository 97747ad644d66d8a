/*
 * Shows earthquakes as markers on an AMap MapView, filtered by range, magnitude and time levels.
 * onViewCreated builds a fresh MapView, wires the map controls, starts location and creates the
 * marker layer. The first successful fix in onMyLocationChange centres the camera and calls
 * onRefresh, which fetches 200 earthquakes near the fix; showEarthquakes then replaces every
 * marker with the result. Each usable fix is saved through EarthquakeUtil, after a reverse geocode
 * when the fix has no district. The flags locationCentered, locationPromptShown and
 * permissionDenied are shared by the lifecycle methods, the location callback and the permission
 * callback, so that a single prompt appears until the flags are re-armed.
 */
package cn.drabevex.earthquake.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeFilterDialogFragment;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.dalviria.easyandroid.helper.NetworkHelper;
import com.dalviria.easyandroid.helper.ToastHelper;
import com.dalviria.easyandroid.helper.json.GsonHelper;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;
import com.dalviria.easyandroid.helper.system.LocationHelper;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class MapFragment extends EasyFragment implements AMap.OnMyLocationChangeListener {
    /**
     * Request code that EasyPermission uses to tag the fine-location permission request.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 1234;

    @Bind(R.id.titlebar)
    private TitleBar titleBar;

    private MapView mapView;
    /**
     * Built on the map in onViewCreated and used by the location callback, the locate button,
     * marker clicks and showEarthquakes; it is null before the first view exists.
     */
    private EarthquakeMarkers markerLayer;
    /**
     * The three filter levels are read from EarthquakeUtil in onViewCreated, replaced by the
     * filter dialog, and sent with every list request.
     */
    private String rangel;
    private String magl;
    private String timel;

    /**
     * Holds the pending list request. onRefresh disposes it if it is still running before it
     * starts a new one, so an older response cannot redraw the markers after a newer request
     * begins. onDestroy disposes it as well.
     */
    private Disposable refreshDisposable;

    // 标记是否已经将地图中心移到用户当前位置
    private boolean locationCentered = false;

    /**
     * Set when any of the three prompts in onMyLocationChange is shown; while it is true, none of
     * them is shown again. It is cleared by onViewCreated, by the locate button and by a granted
     * permission, and onResume sets it from permissionDenied.
     */
    private boolean locationPromptShown = false;

    /**
     * Set by a denial. The permission dialog pauses the screen, so the resume that follows its
     * answer does not re-arm the prompts, which would ask again.
     */
    private boolean permissionDenied = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the layout is inflated here; the MapView is created in code in onViewCreated.
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Markers are cleared while their map still exists, because the marker layer was built on
        // this MapView's map.
        if (markerLayer != null) {
            markerLayer.clearMarkers();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Disposing the pending request keeps its callback from touching the map after it is
        // destroyed.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onMyLocationChange(Location location) {
        // Only AMap's Inner_3dMap_location carries an error code and address fields. Any other
        // Location is ignored entirely, and no prompt is shown for it.
        if (location instanceof Inner_3dMap_location) {
            final Inner_3dMap_location amapLocation = (Inner_3dMap_location) location;
            // An error code of 0 means a successful fix. Only the first success centres the camera
            // and refreshes the list; later fixes only update the saved location.
            if (amapLocation.getErrorCode() == 0) {
                if (!locationCentered) {
                    locationCentered = true;
                    markerLayer.moveCamera(amapLocation.getLongitude(), amapLocation.getLatitude());
                    onRefresh();
                }
                // 定位成功后获取城市信息
                if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                    // The fix already has a district, so it is saved as is, together with its
                    // latitude and longitude.
                    EarthquakeUtil.saveLocation(activity, amapLocation);
                    EarthquakeUtil.saveLatitude(activity, amapLocation.getLatitude());
                    EarthquakeUtil.saveLongitude(activity, amapLocation.getLongitude());
                } else {
                    // With no district, the fix is reverse geocoded. The result is copied into
                    // amapLocation and saved only when the code is 1000 and a district came back;
                    // otherwise nothing is saved for this fix.
                    GeocodeSearch geocodeSearch = new GeocodeSearch(activity);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                            if (code == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                                amapLocation.setCountry(address.getCountry());
                                amapLocation.setCity(address.getCity());
                                amapLocation.setCityCode(address.getCityCode());
                                amapLocation.setDistrict(address.getDistrict());
                                // A missing street number leaves the street empty instead of
                                // failing on null.
                                amapLocation.setStreet(address.getStreetNumber() != null ? address.getStreetNumber().getStreet() : "");
                                amapLocation.setAddress(address.getFormatAddress());
                                amapLocation.setAdCode(address.getAdCode());
                                EarthquakeUtil.saveLocation(activity, amapLocation);
                                EarthquakeUtil.saveLatitude(activity, amapLocation.getLatitude());
                                EarthquakeUtil.saveLongitude(activity, amapLocation.getLongitude());
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {
                        }
                    });
                    // LatLonPoint takes latitude first, then longitude; the query uses a radius of
                    // 10000 and AMap coordinates.
                    geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 10000f,
                            GeocodeSearch.AMAP));
                }
            }

            // These checks run on every callback, including failed fixes, but only while the tab
            // is visible. Only the first that applies fires: a missing fine-location permission,
            // then disabled location services, then no network. For example, with the permission
            // missing and the network down, only the permission request is shown; the no-network
            // toast waits until the flag is cleared again.
            if (getUserVisibleHint() && !locationPromptShown && !EasyPermission.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) && LocationHelper.isLocationSupported(activity)) {
                locationPromptShown = true;
                requestLocationPermission();
            }
            // On devices where location is not supported, neither this dialog nor the permission
            // request above is shown.
            if (getUserVisibleHint() && !locationPromptShown && !LocationHelper.isLocationEnabled(activity) && LocationHelper.isLocationSupported(activity)) {
                locationPromptShown = true;
                // The dialog cannot be dismissed by tapping outside it. OK opens the system
                // location settings, and cancel only closes the dialog.
                EasyAlertDialogFragment.newInstance()
                        .setTitleId(R.string.location_error_dialog_title).setMessageId(R.string.location_error_dialog_message1)
                        .setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                LocationHelper.openLocationSettings(activity);
                            }
                        }).setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    }
                }).setDialogCancelable(false)
                        .showInActivity(activity);
            }
            if (getUserVisibleHint() && !locationPromptShown && !NetworkHelper.isConnected(activity)) {
                locationPromptShown = true;
                ToastHelper.show(activity, R.string.tips_no_network);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Turning off my-location on pause stops the location updates; onResume starts
            // location again through EarthquakeUtil.startLocation.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    public void onRefresh() {
        // Does nothing while the activity is finishing, so no request is started whose result
        // would have nowhere to go.
        if (ActivityStateChecker.isFinishing(activity)) {
            return;
        }
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        String lng = "";
        String lat = "";
        // A coordinate of exactly 0 counts as no fix, and lng and lat are then sent as empty
        // strings. For example, a fix at latitude 0 and longitude 120 is also sent without a
        // position.
        if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
            lng = "" + mapView.getMap().getMyLocation().getLongitude();
            lat = "" + mapView.getMap().getMyLocation().getLatitude();
        }
        // Asks for 200 items on page 1 with an empty from. The result replaces all markers, so the
        // map only ever shows the latest request's items.
        refreshDisposable = EarthquakeApi.getEarthquakeList(activity, "", rangel, magl, timel, lng, lat, 200, 1)
                .observeToEasyList(Earthquake.class)
                .subscribe(new Consumer<EasyListResult<Earthquake>>() {
                    @Override
                    public void accept(EasyListResult<Earthquake> easyListResponse) throws Throwable {
                        showEarthquakes(easyListResponse, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the tab is visible, and re-arms the prompts for this resume unless it
        // follows a denial.
        if (mapView != null && getUserVisibleHint()) {
            mapView.onResume();
            locationPromptShown = permissionDenied;
            permissionDenied = false;
            // Location restarts on each visible resume, so onMyLocationChange runs again.
            // locationCentered is not reset here, so the camera does not jump back to the user.
            EarthquakeUtil.startLocation(activity, mapView.getMap(), this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // The map state saved here is handed back through mapView.onCreate(savedInstanceState)
            // when the view is rebuilt.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewBinder.bind(this, view);

        // These are the same stored levels that SettingActivity writes. Because they are read only
        // here, a change made in settings reaches the map the next time this view is created.
        rangel = EarthquakeUtil.getRangel(activity);
        magl = EarthquakeUtil.getMagl(activity);
        timel = EarthquakeUtil.getTimel(activity);
        titleBar.setTitle(R.string.main_radio_item_1);

        // A view made again gets a new MapView, so the previous view's one is destroyed first.
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The map is built in code and added to map_map_layout, rather than declared in the
        // layout.
        mapView = new MapView(getContext());
        mapView.onCreate(savedInstanceState);
        FrameLayout mapLayout = (FrameLayout) ViewBinder.findView(view, R.id.map_map_layout);
        mapLayout.addView(mapView);
        AMap aMap = mapView.getMap();
        // Of the four listeners passed, the first recentres the map or restarts location, and the
        // third opens the filter dialog; the other two are null.
        EarthquakeUtil.addMapControls(aMap, mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a nonzero fix, the camera animates to it. Otherwise location restarts with
                // the prompt flag cleared, so a missing permission, disabled location or lost
                // network is reported again.
                if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
                    markerLayer.animateCamera(mapView.getMap().getMyLocation().getLongitude(), mapView.getMap().getMyLocation().getLatitude());
                } else if (mapView != null) {
                    locationPromptShown = false;
                    EarthquakeUtil.startLocation(activity, mapView.getMap(), MapFragment.this);
                }
            }
        }, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        }, null);
        // Cleared before the first start so that this view's first location callback can show a
        // prompt.
        locationPromptShown = false;
        EarthquakeUtil.startLocation(activity, aMap, this);

        markerLayer = new EarthquakeMarkers(aMap);
        // The map starts at zoom level 5.0.
        markerLayer.setZoom(5.0F);
        // Stored coordinates of 0.0 mean nothing has been saved yet, so the camera stays at the
        // map's default until the first fix arrives.
        if (EarthquakeUtil.getLatitude(activity) != 0.0 && EarthquakeUtil.getLongitude(activity) != 0.0) {
            markerLayer.moveCamera(EarthquakeUtil.getLongitude(activity), EarthquakeUtil.getLatitude(activity));
        }
        markerLayer.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker's object is read as an Integer and used to look up its earthquake in
                // the marker layer. The detail screen receives both the id and the whole
                // earthquake as JSON, and returning true marks the click as handled.
                Earthquake earthquake = markerLayer.getItem((Integer) marker.getObject());
                activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                        .putExtra("id", earthquake.getId())
                        .putExtra("earthquake", GsonHelper.toJson(earthquake)));
                return true;
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showFilterDialog() {
        // The dialog opens with the current levels. Confirming stores the new levels and refreshes
        // at once, while cancelling keeps the old ones.
        new EarthquakeFilterDialogFragment()
                .setRangeLevel(rangel).setMagnitudeLevel(magl).setTimeLevel(timel)
                .setOnConfirmListener(new EarthquakeFilterDialogFragment.FilterListener() {
                    @Override
                    public void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangel, String magl, String timel) {
                        MapFragment.this.rangel = rangel;
                        MapFragment.this.magl = magl;
                        MapFragment.this.timel = timel;
                        onRefresh();
                    }
                })
                .setOnCancelListener(new EarthquakeFilterDialogFragment.FilterListener() {
                    @Override
                    public void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangel, String magl, String timel) {

                    }
                })
                .showFilterDialog(activity);
    }

    /**
     * A denial sets permissionDenied, so the resume that follows does not prompt again, and shows
     * a dialog whose OK asks for the permission once more. A grant clears the prompt flag and
     * restarts location, so that a fix can now arrive.
     */
    public void requestLocationPermission() {
        EasyPermission.with(this)
                .requestCode(LOCATION_PERMISSION_REQUEST).permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .callback(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
                        permissionDenied = true;
                        EasyAlertDialogFragment.newInstance()
                                .setTitleId(R.string.location_error_dialog_title).setMessageId(R.string.location_error_dialog_message2)
                                .setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                                    @Override
                                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                        requestLocationPermission();
                                    }
                                }).setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            }
                        }).setDialogCancelable(false)
                                .showInActivity(activity);
                    }

                    @Override
                    public void onPermissionGranted(int requestCode, List<String> grantedPermissions) {
                        locationPromptShown = false;
                        EarthquakeUtil.startLocation(activity, mapView.getMap(), MapFragment.this);
                    }
                })
                .request();
    }

    public void showEarthquakes(EasyListResult<Earthquake> response, int loadPage) {
        // The response can arrive after the fragment is detached; in that case it returns without
        // touching the markers.
        if (!isAdded()) {
            return;
        }
        // Clears the old markers before adding the new ones, so each successful response fully
        // replaces what the map shows.
        markerLayer.clearMarkers();
        markerLayer.addMarkers(activity, response.data);
    }
}
