/*
 * Shows one earthquake, passed as JSON in the intent, on a map with range circles, a line to the
 * user's position and an info panel tinted by magnitude. onCreate builds the panel, the map, its
 * control buttons and marker taps, and starts location; fixes then arrive in onMyLocationChange.
 * Each fix may save the user's position, reverse-geocoding first when the district is missing, and
 * may raise at most one prompt, limited by locationPromptShown. Nearby earthquakes, loaded with
 * the filter dialog's choices, replace the markers, and tapping a marker makes its earthquake the
 * current one. Lifecycle calls are passed on to the programmatically created MapView.
 */
package cn.drabevex.earthquake.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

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
import com.umeng.socialize.media.UMImage;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.helper.NetworkHelper;
import com.dalviria.easyandroid.helper.ToastHelper;
import com.dalviria.easyandroid.helper.json.GsonHelper;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;
import com.dalviria.easyandroid.helper.system.LocationHelper;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.dalviria.easyandroid.qrcode.QRCodeUtils;
import com.dalviria.easyandroid.statusbar.StatusBarUtils;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.umeng.UmengShareUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.List;

public class EarthquakeDetailActivity extends EasyActivity implements AMap.OnMyLocationChangeListener {
    /**
     * Passed to the permission library so that this request's answer reaches the callback built in
     * requestLocationPermission.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 1234;
    @Bind(R.id.titlebar)
    private TitleBar titleBar;
    /**
     * Created in code and added to the map frame rather than inflated; it stays null when onCreate
     * finishes early, which is why the lifecycle methods check it.
     */
    private MapView mapView;
    /**
     * The earthquake currently shown. A marker tap replaces it, so the info panel, distance, range
     * circles and the centre of the nearby search all follow the tapped one.
     */
    private Earthquake earthquake;
    private EarthquakeMarkers markers;
    /**
     * Subscription of the latest nearby load; a new load disposes it first, and onDestroy disposes
     * it last.
     */
    private Disposable loadDisposable;
    /**
     * Makes the distance line be drawn only on the first successful fix of this activity.
     */
    private boolean hasLocation = false;
    /**
     * Once one prompt (permission, location services or network) has been shown, the later checks
     * in onMyLocationChange are skipped; it is reset to false before each explicit location start.
     */
    private boolean locationPromptShown = false;
    // Set by a denial. The permission dialog pauses the screen, so the resume that follows its
    // answer keeps locationPromptShown set instead of asking again.
    private boolean permissionDenied = false;
    /**
     * Empty until the filter dialog is confirmed; they preselect the dialog and are sent with each
     * nearby query.
     */
    private String magnitudeFilter = "";
    private String timeFilter = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String earthquakeStr = getIntent().getStringExtra("earthquake");
        if (!TextUtils.isEmpty(earthquakeStr)) {
            earthquake = GsonHelper.fromJson(earthquakeStr, Earthquake.class);
        }
        // With no earthquake there is nothing to show, so the activity finishes before
        // setContentView, leaving mapView and markers null.
        if(earthquake == null){
            finish();
            return;
        }
        setContentView(R.layout.earthquake_detail_activity);
        ViewBinder.bind(this);
        titleBar.setTitle(R.string.earthquake_detail_title);

        titleBar.addLeftAction(new TitleBar.BackAction(this)).setBackgroundResource(R.drawable.easy_item_flat_background);
        titleBar.addRightAction(new TitleBar.ImageAction(R.drawable.ic_action_share) {
            @Override
            public void performAction(View v) {
                // The screenshot is taken asynchronously, so the share image is built inside the
                // callback.
                mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        View infoLayout = ViewBinder.findView(EarthquakeDetailActivity.this, R.id.earthquake_detail_info_layout);
                        // The info panel's drawing cache is the top band of the shared image, and
                        // its width sets the width of the whole image and of the QR code.
                        infoLayout.setDrawingCacheEnabled(true);
                        Bitmap infoBitmap = infoLayout.getDrawingCache();

                        View mapLayout = ViewBinder.findView(EarthquakeDetailActivity.this, R.id.earthquake_detail_map_layout);
                        mapLayout.setDrawingCacheEnabled(true);
                        // The QR code carries the earthquake id as text, is as wide as the info
                        // panel and is tinted with the magnitude colour.
                        Bitmap qrBitmap = QRCodeUtils.createQRCodeBitmap(EarthquakeDetailActivity.this, "", earthquake.getId() + "", infoBitmap.getWidth(), DimenUtils.dpToPx(EarthquakeDetailActivity.this, 20.0F), EarthquakeUtil.getMagColor(EarthquakeDetailActivity.this, earthquake.getMag()));
                        // stack the info panel, the map screenshot and the QR code vertically
                        Bitmap shareBitmap = Bitmap.createBitmap(infoBitmap.getWidth(), infoBitmap.getHeight() + bitmap.getHeight() + qrBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(shareBitmap);
                        // Each band is drawn at the sum of the heights above it: with an info
                        // panel 400 px high and a 1200 px screenshot, the map goes at y=400 and
                        // the QR code at y=1600.
                        canvas.drawBitmap(infoBitmap, 0, 0, null);
                        canvas.drawBitmap(bitmap, 0, infoBitmap.getHeight(), null);
                        canvas.drawBitmap(qrBitmap, 0, infoBitmap.getHeight() + bitmap.getHeight(), null);
                        UMImage umImage = new UMImage(EarthquakeDetailActivity.this, shareBitmap);
                        UmengShareUtils.share(EarthquakeDetailActivity.this, umImage, null);
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {

                    }
                });
            }
        }).setBackgroundResource(R.drawable.easy_item_flat_background);
        // Runs before mapView exists, so updateDistance sees null and leaves the distance text
        // empty.
        showEarthquakeInfo();
        mapView = new MapView(this);
        mapView.onCreate(savedInstanceState);
        FrameLayout mapLayout = (FrameLayout) ViewBinder.findView(this, R.id.earthquake_detail_map_layout);
        mapLayout.addView(mapView);
        AMap map = mapView.getMap();
        EarthquakeUtil.addMapControls(map, mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero latitude or longitude counts as no fix; location is then restarted with
                // the prompt flag cleared so a prompt can show again, otherwise the camera pans to
                // the fix, longitude first.
                if (mapView == null || mapView.getMap().getMyLocation() == null || mapView.getMap().getMyLocation().getLatitude() == 0 || mapView.getMap().getMyLocation().getLongitude() == 0) {
                    if (mapView != null) {
                        locationPromptShown = false;
                        EarthquakeUtil.startLocation(EarthquakeDetailActivity.this, mapView.getMap(), EarthquakeDetailActivity.this);
                    }
                } else {
                    markers.animateCamera(mapView.getMap().getMyLocation().getLongitude(), mapView.getMap().getMyLocation().getLatitude());
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (earthquake != null) {
                    // Pans back to the current earthquake, which may be one picked by a marker
                    // tap.
                    markers.animateCamera(earthquake.getLng(), earthquake.getLat());
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNearbyEarthquakes();
            }
        });

        // Cleared before the first start so the first fix may raise a prompt.
        locationPromptShown = false;
        EarthquakeUtil.startLocation(this, map, this);

        markers = new EarthquakeMarkers(map);
        markers.setZoom(5.f);
        markers.moveCamera(earthquake.getLng(), earthquake.getLat());
        // Range circles for the initial earthquake; a marker tap or nearby load clears and redraws
        // them.
        markers.addRangeCircles(this, earthquake);
        markers.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker's object is read as an int index into the items held by markers.
                int index = (int) marker.getObject();
                // lastIndex is -1 when the current earthquake is not among the markers; then only
                // the tapped marker is restyled.
                int lastIndex = markers.indexOf(earthquake);
                // Tapping the marker already selected changes nothing but is still consumed.
                if (index != lastIndex) {
                    markers.getMarker(index).setMarkerOptions(markers.createMarker(EarthquakeDetailActivity.this, index));
                    if (lastIndex >= 0) markers.getMarker(lastIndex).setMarkerOptions(markers.createNormalMarker(EarthquakeDetailActivity.this, lastIndex));

                    markers.clearCircles();
                    markers.addRangeCircles(EarthquakeDetailActivity.this, markers.getItem(index));
                    // Uses the saved coordinates rather than the map's live fix, and draws no line
                    // while either saved value is 0.
                    if (EarthquakeUtil.getLatitude(EarthquakeDetailActivity.this) != 0 && EarthquakeUtil.getLongitude(EarthquakeDetailActivity.this) != 0) {
                        markers.clearPolylines();
                        markers.clearTexts();
                        // The provider string only labels this Location built from the saved
                        // coordinates.
                        Location location = new Location("GPS");
                        location.setLatitude(EarthquakeUtil.getLatitude(EarthquakeDetailActivity.this));
                        location.setLongitude(EarthquakeUtil.getLongitude(EarthquakeDetailActivity.this));
                        markers.addDistanceLine(EarthquakeDetailActivity.this, markers.getItem(index), location);
                    }
                    // Reassigned after the overlays are drawn, so showEarthquakeInfo recolours the
                    // panel and recomputes the distance for the tapped earthquake, and the next
                    // tap's lastIndex is this index.
                    earthquake = markers.getItem(index);
                    showEarthquakeInfo();
                }
                // Returning true consumes the tap.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Overlays are cleared before the map view is destroyed, and the load is disposed so its
        // result cannot touch the destroyed map.
        if (markers != null) {
            markers.clearMarkers();
            markers.clearCircles();
            markers.clearPolylines();
            markers.clearTexts();
        }
        if (mapView != null)
            mapView.onDestroy();
        if (loadDisposable != null)
            loadDisposable.dispose();
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Only the SDK's location subclass carries an error code and address fields; any other
        // Location is ignored, prompts included.
        if(location instanceof Inner_3dMap_location) {
            Inner_3dMap_location amapLocation = (Inner_3dMap_location)location;
            // A failed fix skips saving and distance but still reaches the prompt checks below,
            // which is how a missing permission or disabled location service gets reported.
            if (amapLocation.getErrorCode() == 0) {
                if(!hasLocation) {
                    hasLocation = true;
                    // Drawn for whichever earthquake is current at the first fix; later fixes do
                    // not redraw it.
                    markers.addDistanceLine(this, earthquake, amapLocation);
                }
                // With a district present the fix is saved directly; otherwise a reverse geocode
                // fills the address fields first.
                if(!TextUtils.isEmpty(amapLocation.getDistrict())) {
                    EarthquakeUtil.saveLocation(this, amapLocation);
                    EarthquakeUtil.saveLatitude(this, amapLocation.getLatitude());
                    EarthquakeUtil.saveLongitude(this, amapLocation.getLongitude());
                } else {
                    GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult result, int code) {
                            // Only result code 1000 with a non-empty district leads to a save; any
                            // other outcome leaves the saved location unchanged.
                            if (code == 1000) {
                                if (result != null && result.getRegeocodeAddress() != null && !TextUtils.isEmpty(result.getRegeocodeAddress().getDistrict())) {
                                    RegeocodeAddress addr = result.getRegeocodeAddress();
                                    amapLocation.setCountry(addr.getCountry());
                                    amapLocation.setCity(addr.getCity());
                                    amapLocation.setCityCode(addr.getCityCode());
                                    amapLocation.setDistrict(addr.getDistrict());
                                    // The street is left empty when the result has no
                                    // street-number part.
                                    amapLocation.setStreet(addr.getStreetNumber() != null ? addr.getStreetNumber().getStreet() : "");
                                    amapLocation.setAddress(addr.getFormatAddress());
                                    amapLocation.setAdCode(addr.getAdCode());

                                    EarthquakeUtil.saveLocation(EarthquakeDetailActivity.this, amapLocation);
                                    EarthquakeUtil.saveLatitude(EarthquakeDetailActivity.this, amapLocation.getLatitude());
                                    EarthquakeUtil.saveLongitude(EarthquakeDetailActivity.this, amapLocation.getLongitude());
                                }
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });
                    LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // Searches within a radius of 10000 around the fix using the map SDK's
                    // coordinate type.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10000.0F, GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(query);
                }
                // Reads the map's own current location, not amapLocation, to refresh the distance
                // text.
                updateDistance();
            }

            // The checks run in order: permission, then location services, then network. Whichever
            // fires first sets the flag, so the later ones wait until the flag is cleared.
            if (!locationPromptShown && !EasyPermission.hasPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) && LocationHelper.isLocationSupported(this)) {
                locationPromptShown = true;
                requestLocationPermission();
            }

            // The dialog cannot be dismissed by tapping outside; OK opens the system location
            // settings, and coming back resumes the activity, where onResume restarts location.
            if (!locationPromptShown && !LocationHelper.isLocationEnabled(this) && LocationHelper.isLocationSupported(this)) {
                locationPromptShown = true;
                EasyAlertDialogFragment.newInstance()
                        .setTitleId(R.string.location_error_dialog_title)
                        .setMessageId(R.string.location_error_dialog_message1)
                        .setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                LocationHelper.openLocationSettings(EarthquakeDetailActivity.this);
                            }
                        })
                        .setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                            }
                        })
                        .setDialogCancelable(false)
                        .showInActivity(this);

            }

            // The network toast shows only when neither location prompt was raised by this fix.
            if (!locationPromptShown && !NetworkHelper.isConnected(this)) {
                locationPromptShown = true;
                ToastHelper.show(this, R.string.tips_no_network);
            }
        }
    }

    /**
     * Clears the text when there is no fix or a coordinate is zero; otherwise both points go to
     * getDistance longitude first, then latitude.
     */
    public void updateDistance() {
        if(mapView == null || mapView.getMap().getMyLocation() == null || mapView.getMap().getMyLocation().getLatitude() == 0 || mapView.getMap().getMyLocation().getLongitude() == 0) {
            ViewBinder.setText(this, R.id.earthquake_detail_distance, "");
        } else {
            ViewBinder.setText(this, R.id.earthquake_detail_distance, EarthquakeUtil.getDistanceText(this,
                EarthquakeUtil.getDistance(mapView.getMap().getMyLocation().getLongitude(), mapView.getMap().getMyLocation().getLatitude(), earthquake.getLng(), earthquake.getLat())));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Location display is turned off while paused; onResume restarts location.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            // Consumed once, so a later resume, such as returning from settings, starts with
            // prompts allowed again.
            locationPromptShown = permissionDenied;
            permissionDenied = false;
            EarthquakeUtil.startLocation(this, mapView.getMap(), this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // The map view saves its own state into the same bundle it was created from in
            // onCreate.
            mapView.onSaveInstanceState(outState);
        }
    }

    @SuppressLint("InflateParams")
    public void showFilterDialog() {
        // No range level is passed, while magnitude and time are preselected from the current
        // filters.
        new EarthquakeFilterDialogFragment().setRangeLevel(null).setMagnitudeLevel(magnitudeFilter).setTimeLevel(timeFilter)
            .setOnConfirmListener(new EarthquakeFilterDialogFragment.FilterListener(){

                @Override
                public void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangeLevel, String magnitudeLevel, String timeLevel) {
                    // Confirming stores the choices and reloads at once; cancelling leaves the
                    // filters and the markers unchanged.
                    magnitudeFilter = magnitudeLevel;
                    timeFilter = timeLevel;
                    loadNearbyEarthquakes();
                }
            }).setOnCancelListener(new EarthquakeFilterDialogFragment.FilterListener() {
                @Override
                public void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangeLevel, String magnitudeLevel, String timeLevel) {
                }
            }).showFilterDialog(this);
    }

    public void requestLocationPermission(){
        EasyPermission.with(this).requestCode(REQUEST_LOCATION_PERMISSION)
                .permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .callback(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode, List<String> list) {
                        // Set before the explanation dialog so the resume that follows the system
                        // permission dialog keeps prompts suppressed.
                        permissionDenied = true;
                        EasyAlertDialogFragment.newInstance()
                                .setTitleId(R.string.location_error_dialog_title)
                                .setMessageId(R.string.location_error_dialog_message2)
                                .setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                                    @Override
                                    public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                        // OK asks again through the same builder, so a second
                                        // denial shows this dialog again.
                                        requestLocationPermission();
                                    }
                                })
                                .setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                                    @Override
                                    public void onButtonClick(EasyAlertDialogFragment fragment, int which) {
                                    }
                                })
                                .setDialogCancelable(false)
                                .showInActivity(EarthquakeDetailActivity.this);
                    }

                    @Override
                    public void onPermissionGranted(int requestCode, List<String> granted) {
                        // A grant clears the flag and restarts location so the next fix can still
                        // check location services and network.
                        locationPromptShown = false;
                        EarthquakeUtil.startLocation(EarthquakeDetailActivity.this, mapView.getMap(), EarthquakeDetailActivity.this);
                    }
                }).request();
    }

    /**
     * Tints the title bar, status bar and info panel with the magnitude colour and fills the text
     * fields; onCreate and each marker tap call it, and it ends by refreshing the distance.
     */
    public void showEarthquakeInfo(){
        titleBar.setBackgroundColor(EarthquakeUtil.getMagColor(this, earthquake.getMag()));
        StatusBarUtils.setColor(this, EarthquakeUtil.getMagColor(this, earthquake.getMag()), 0);

        ViewBinder.setBackgroundColor(this, R.id.earthquake_detail_info_layout, EarthquakeUtil.getMagColor(this, earthquake.getMag()));
        // One decimal place: a magnitude of 5 shows as "5.0" and 4.56 as "4.6".
        ViewBinder.setText(this, R.id.earthquake_detail_mag, new DecimalFormat("0.0").format(earthquake.getMag()));
        ViewBinder.setText(this, R.id.earthquake_detail_place, EarthquakeUtil.getPlaceText(this, earthquake) + "");

        ViewBinder.setText(this, R.id.earthquake_detail_lng, getString(R.string.earthquake_lng) + ": " + earthquake.getLng());
        ViewBinder.setText(this, R.id.earthquake_detail_lat, getString(R.string.earthquake_lat) + ": " + earthquake.getLat());
        ViewBinder.setText(this, R.id.earthquake_detail_depth, EarthquakeUtil.getDepthText(this, earthquake.getDepth()));
        ViewBinder.setText(this, R.id.earthquake_detail_time, getString(R.string.earthquake_time) + ": " + earthquake.getTime());

        updateDistance();
    }

    public void loadNearbyEarthquakes(){
        // No load starts once the activity is finishing.
        if(ActivityStateChecker.isFinishing(this)){
            return;
        }
        // Any earlier request still running is disposed, so only the latest result is applied, for
        // example when the load button is pressed twice.
        if(loadDisposable != null && !loadDisposable.isDisposed()){
            loadDisposable.dispose();
        }
        // The search is centred on the current earthquake's coordinates, passed as strings, with
        // the current magnitude and time filters.
        loadDisposable = EarthquakeApi.getEarthquakeList(this, "", "", magnitudeFilter, timeFilter, earthquake.getLng() + "", earthquake.getLat() + "", 200, 1)
                .observeToEasyList(Earthquake.class)
                .subscribe(new Consumer<EasyListResult<Earthquake>>() {
            @Override
            public void accept(EasyListResult<Earthquake> result) throws Throwable {
                if(result != null && result.data != null){
                    markers.animateToZoom(earthquake.getLng(), earthquake.getLat(), 8.f);
                    markers.clearMarkers();
                    // The entry equal to the current earthquake, if any, is removed before markers
                    // are built, so the list holds only the other earthquakes.
                    result.data.remove(earthquake);
                    markers.addMarkers(EarthquakeDetailActivity.this, result.data);
                    // Circles are redrawn for the current earthquake after the markers are
                    // replaced, while distance lines and texts are left as they were.
                    markers.clearCircles();
                    markers.addRangeCircles(EarthquakeDetailActivity.this, earthquake);
                }
            }
        }, new Consumer<Throwable>() {
            // A failed load is ignored, and the existing markers stay on the map.
            @Override
            public void accept(Throwable throwable) throws Throwable {

            }
        });
    }
}
