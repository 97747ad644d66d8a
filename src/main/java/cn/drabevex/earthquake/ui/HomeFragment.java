/*
 * Shows the home tab: a list of earthquakes fetched from the server, ordered by nothing local,
 * filtered by range, magnitude and time, and tied to the device location. An off-screen map view
 * drives location updates into onMyLocationChange. The first good fix triggers onRefresh, saves
 * the place, and may show one permission, location-services or network prompt. onRefresh and
 * onLoadMore share a single request handle, and send the current fix's coordinates with the
 * filters. Each response goes through showEarthquakes into HomeAdapter, which draws the rows and
 * falls back to a locally computed distance.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeFilterDialogFragment;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.helper.NetworkHelper;
import com.dalviria.easyandroid.helper.ToastHelper;
import com.dalviria.easyandroid.helper.json.GsonHelper;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;
import com.dalviria.easyandroid.helper.system.LocationHelper;
import com.dalviria.easyandroid.helper.time.TimeHelper;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.List;

public class HomeFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, AMap.OnMyLocationChangeListener {
    /**
     * Request code for the fine-location permission request made in requestLocationPermission.
     */
    public static final int PERMISSION_REQUEST_CODE = 1234;
    /**
     * Created in onViewCreated and never added to the layout; its map supplies getMyLocation to
     * the requests and the rows, so every use checks it for null first.
     */
    private MapView mapView;

    /**
     * Holds the loaded rows and the paging state; getPage is read by onLoadMore to pick the next
     * page.
     */
    private HomeAdapter adapter;
    /**
     * Set by the first fix with error code 0, so only that fix reloads the list; later fixes only
     * rebind rows. The retry clicks clear it, so the fix after a retry reloads.
     */
    private boolean initialRefreshDone = false;

    @Bind(R.id.titlebar)
    private TitleBar titleBar;

    @Bind(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    @Bind(R.id.swipe_target)
    private RecyclerView recyclerView;

    @Bind(R.id.loading_layout)
    private LoadingLayout loadingLayout;

    /**
     * The one list request in flight: onRefresh and onLoadMore dispose it before starting another,
     * so a late reply from an older query cannot overwrite newer rows.
     */
    private Disposable disposable;

    /**
     * Filter levels sent to the server; they start from EarthquakeUtil's stored values and are
     * replaced by the filter dialog.
     */
    private String rangeFilter;
    private String magnitudeFilter;
    private String timeFilter;
    /**
     * Display texts for the three filter levels, rebuilt by refreshFilterTips.
     */
    private String rangeLabel;
    private String magnitudeLabel;
    private String timeLabel;
    /**
     * Time part of the server's "serverTime" extra; while it is empty, the time tip is blank.
     */
    private String serverTime;

    /**
     * Stops further location prompts once one has shown; cleared in onViewCreated, by a grant and
     * by the retry clicks, and reset from permissionDenied in onResume.
     */
    private boolean locationPromptShown = false;

    /**
     * Set by a denial. The permission dialog pauses the screen, so the resume that follows its
     * answer keeps locationPromptShown set instead of asking again.
     */
    private boolean permissionDenied = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMyLocationChange(final Location location) {
        // Only the map SDK's own location type carries an error code and address fields; any other
        // Location is ignored entirely, prompts included.
        if (location instanceof Inner_3dMap_location) {
            final Inner_3dMap_location amapLocation = (Inner_3dMap_location) location;
            // A failed fix skips the reload and the saving, but the prompt checks below still run.
            if (amapLocation.getErrorCode() == 0) {
                if (!initialRefreshDone) {
                    initialRefreshDone = true;
                    onRefresh();
                }
                // A fix that already has a district is saved as is; otherwise saving waits for the
                // reverse geocode.
                if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                    EarthquakeUtil.saveLocation(activity, amapLocation);
                    EarthquakeUtil.saveLatitude(activity, amapLocation.getLatitude());
                    EarthquakeUtil.saveLongitude(activity, amapLocation.getLongitude());
                } else {
                    // The fix carries no district, so resolve the address by reverse geocoding first
                    GeocodeSearch geocodeSearch = new GeocodeSearch(activity);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                            // Only a result with code 1000 and a non-empty district is copied into
                            // the fix and saved; any other result saves nothing for this fix.
                            if (code == 1000) {
                                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                    amapLocation.setCountry(regeocodeAddress.getCountry());
                                    amapLocation.setCity(regeocodeAddress.getCity());
                                    amapLocation.setCityCode(regeocodeAddress.getCityCode());
                                    amapLocation.setDistrict(regeocodeAddress.getDistrict());
                                    // With no street number the street is stored as an empty
                                    // string.
                                    amapLocation.setStreet(regeocodeAddress.getStreetNumber() != null ? regeocodeAddress.getStreetNumber().getStreet() : "");
                                    amapLocation.setAddress(regeocodeAddress.getFormatAddress());
                                    amapLocation.setAdCode(regeocodeAddress.getAdCode());
                                    EarthquakeUtil.saveLocation(activity, amapLocation);
                                    EarthquakeUtil.saveLatitude(activity, amapLocation.getLatitude());
                                    EarthquakeUtil.saveLongitude(activity, amapLocation.getLongitude());
                                }
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });
                    // Asks for the address at the fix's coordinates; the reply arrives later in
                    // onRegeocodeSearched.
                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 10000, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                }
                // Rebinds every row so distances computed in convert use the new fix.
                adapter.notifyDataSetChanged();
            }

            // These three checks run in priority order, and only while the tab is visible. The
            // first one that fires sets locationPromptShown, which suppresses the rest until location is
            // restarted.
            if (getUserVisibleHint() && !locationPromptShown && !EasyPermission.hasPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) && LocationHelper.isLocationSupported(activity)) {
                locationPromptShown = true;
                requestLocationPermission();
            }
            if (getUserVisibleHint() && !locationPromptShown && !LocationHelper.isLocationEnabled(activity) && LocationHelper.isLocationSupported(activity)) {
                locationPromptShown = true;
                // Location services are switched off: OK opens the system settings, Cancel just
                // closes, and the dialog cannot be dismissed any other way.
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.location_error_dialog_title).setMessageId(R.string.location_error_dialog_message1).setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                        LocationHelper.openLocationSettings(activity);
                    }
                }).setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                    }
                }).setDialogCancelable(false).showInActivity(activity);
            }
            if (getUserVisibleHint() && !locationPromptShown && !NetworkHelper.isConnected(activity)) {
                locationPromptShown = true;
                // With rows already shown, only a toast appears; an empty list is replaced by an
                // error view with a retry.
                if (adapter.getItems().size() > 0) {
                    ToastHelper.show(activity, R.string.tips_no_network);
                } else {
                    loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing both flags lets the next fix reload the list and run the
                            // prompt checks again.
                            locationPromptShown = false;
                            initialRefreshDone = false;
                            EarthquakeUtil.startLocation(activity, mapView.getMap(), HomeFragment.this);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Turning off my-location stops fixes while paused; onResume restarts them.
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    @Override
    public void onRefresh() {
        // Nothing is loaded once the activity is finishing.
        if (ActivityStateChecker.isFinishing(activity)) return;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String latitude = "", longitude = "";
        // Coordinates are sent only when a fix exists and neither value is exactly 0; otherwise
        // both stay empty strings.
        if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
            longitude = mapView.getMap().getMyLocation().getLongitude() + "";
            latitude = mapView.getMap().getMyLocation().getLatitude() + "";
        }
        // A refresh always asks for page 1 with the current page size (200), so showEarthquakes
        // replaces the list. Errors are dropped.
        disposable = EarthquakeApi.getEarthquakeList(activity, "", rangeFilter, magnitudeFilter, timeFilter, longitude, latitude, adapter.getPageSize(), 1).observeToEasyList(Earthquake.class).subscribe(new Consumer<EasyListResult<Earthquake>>() {
            @Override
            public void accept(EasyListResult<Earthquake> response) throws Throwable {
                showEarthquakes(response, 1);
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
        // Location restarts only when the map exists and this tab is the visible one.
        if (mapView != null && getUserVisibleHint()) {
            mapView.onResume();
            // After a denial the permission dialog's pause and resume keep the prompt flag set;
            // any other resume allows prompts again.
            locationPromptShown = permissionDenied;
            permissionDenied = false;
            EarthquakeUtil.startLocation(activity, mapView.getMap(), this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view keep its own state across recreation.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because the title bar, list and loading layout fields below are
        // filled by it.
        ViewBinder.bind(this, view);

        rangeFilter = EarthquakeUtil.getRangel(activity);
        magnitudeFilter = EarthquakeUtil.getMagl(activity);
        timeFilter = EarthquakeUtil.getTimel(activity);

        titleBar.setTitle(R.string.main_radio_item_0);
        titleBar.addRightAction(new TitleBar.ImageAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View v) {
                showFilterDialog();
            }
        });

        adapter = new HomeAdapter(activity);
        // Used as the page size for every request from this fragment.
        adapter.setPageSize(200);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Scrolling to the list's end calls onLoadMore.
        refreshLayout.setLoadMoreListener(recyclerView, this);

        // Draws the filter tip before any data arrives, with the time part still blank.
        refreshFilterTips();

        // A view made again gets a new MapView, so the previous view's one is destroyed first.
        if (mapView != null) {
            mapView.onDestroy();
        }
        // The map view is never shown; it only drives the location updates
        mapView = new MapView(getContext());
        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();
        // A new view may prompt again, so the flag is cleared before location starts.
        locationPromptShown = false;
        EarthquakeUtil.startLocation(activity, map, HomeFragment.this);
    }

    @SuppressLint("InflateParams")
    public void showFilterDialog() {
        // Opens the dialog on the current levels; confirming stores the chosen levels, redraws the
        // tip and reloads page 1, while cancelling changes nothing.
        new EarthquakeFilterDialogFragment().setRangeLevel(rangeFilter).setMagnitudeLevel(magnitudeFilter).setTimeLevel(timeFilter).setOnConfirmListener(new EarthquakeFilterDialogFragment.FilterListener() {
            @Override
            public void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangeLevel, String magnitudeLevel, String timeLevel) {
                rangeFilter = rangeLevel;
                magnitudeFilter = magnitudeLevel;
                timeFilter = timeLevel;
                refreshFilterTips();
                onRefresh();
            }
        }).setOnCancelListener(new EarthquakeFilterDialogFragment.FilterListener() {
            @Override
            public void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangeLevel, String magnitudeLevel, String timeLevel) {
            }
        }).showFilterDialog(activity);
    }

    public void refreshFilterTips() {
        // The labels are looked up from the current filter levels, so this must run after those
        // fields change.
        rangeLabel = EarthquakeUtil.getRangelText(activity, rangeFilter);
        magnitudeLabel = EarthquakeUtil.getMaglText(activity, magnitudeFilter);
        timeLabel = EarthquakeUtil.getTimelText(activity, timeFilter);
        // Builds "<tips>：<range>,<magnitude>,<time>" with a full-width colon.
        ViewBinder.setText(rootView, R.id.home_filter_tips, this.getString(R.string.earthquake_filter_tips) + "：" + rangeLabel + "," + magnitudeLabel + "," + timeLabel);
        // The time line shows only once a server time has been received.
        ViewBinder.setText(rootView, R.id.home_filter_tips_time, TextUtils.isEmpty(serverTime) ? "" : this.getString(R.string.earthquake_filter_tips_time) + "：" + serverTime);
    }

    /**
     * After a denial, a dialog offers to ask again, and OK repeats the request. Only a grant or
     * Cancel ends the loop. After Cancel, locationPromptShown stays set, so no other prompt shows until
     * location is restarted.
     */
    public void requestLocationPermission() {
        EasyPermission.with(this).requestCode(PERMISSION_REQUEST_CODE).permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}).callback(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode, List<String> deniedPerms) {
                permissionDenied = true;
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.location_error_dialog_title).setMessageId(R.string.location_error_dialog_message2).setPositiveButtonId(R.string.dialog_ok, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                        // OK starts a new request, which can end in this same dialog again.
                        requestLocationPermission();
                    }
                }).setNegativeButtonId(R.string.dialog_cancel, new EasyAlertDialogFragment.ButtonListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                    }
                }).setDialogCancelable(false).showInActivity(activity);
            }

            @Override
            public void onPermissionGranted(int requestCode, List<String> perms) {
                // A grant clears the prompt flag and restarts location, so the next good fix can
                // reload and save.
                locationPromptShown = false;
                EarthquakeUtil.startLocation(activity, mapView.getMap(), HomeFragment.this);
            }
        }).request();
    }

    @Override
    public void onLoadMore() {
        // Same guard and cancellation as onRefresh, but the request asks for the page after the
        // adapter's current one.
        if (ActivityStateChecker.isFinishing(activity)) return;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String latitude = "", longitude = "";
        if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
            longitude = mapView.getMap().getMyLocation().getLongitude() + "";
            latitude = mapView.getMap().getMyLocation().getLatitude() + "";
        }
        disposable = EarthquakeApi.getEarthquakeList(activity, "", rangeFilter, magnitudeFilter, timeFilter,
                longitude, latitude, adapter.getPageSize(), adapter.getPage() + 1).observeToEasyList(Earthquake.class).subscribe(new Consumer<EasyListResult<Earthquake>>() {
            @Override
            public void accept(EasyListResult<Earthquake> response) throws Throwable {
                // The page number is read again when the reply arrives, so it matches the page
                // that was requested.
                showEarthquakes(response, adapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {

            }
        });
    }

    public void showEarthquakes(EasyListResult<Earthquake> response, int loadPage) {
        // A reply that arrives after the fragment is detached is ignored.
        if (!isAdded()) return;
        if (response != null) {
            // The server time comes from the reply's extra object; other kinds of extra leave the
            // tip unchanged.
            Object data = response.extra;
            if (data instanceof JsonObject) {
                serverTime = GsonHelper.getString((JsonObject) data, "serverTime", "");
                if (!TextUtils.isEmpty(serverTime)) {
                    // Keep only the time part of "date time"
                    if (serverTime.contains(" ")) {
                        // A value with a space keeps only its second word, so "a b c" becomes "b".
                        serverTime = serverTime.split(" ")[1];
                    }
                }
                refreshFilterTips();
            }
        }
        // The adapter shows the rows or the error for the given page; the listener is used as its
        // retry action.
        adapter.updateData(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.data, loadPage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry click restarts location; the next fix reloads the list.
                locationPromptShown = false;
                initialRefreshDone = false;
                EarthquakeUtil.startLocation(activity, mapView.getMap(), HomeFragment.this);
            }
        });
        // A successful reply that leaves the list empty shows the no-result view.
        if (response.code == 0 && adapter.getItems().size() <= 0) {
            loadingLayout.showEmpty(getString(R.string.tips_no_result));
        }
    }

    /**
     * Inner class, so each row can read the fragment's map view to compute a distance.
     */
    public class HomeAdapter extends CommonHeaderFooterAdapter<Earthquake> {

        public HomeAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final Earthquake earthquake, int position) {
            // The magnitude is always shown with one decimal, for example 5 as "5.0", and is
            // colored by its value.
            holder.setText(R.id.earthquake_list_item_mag, new DecimalFormat("0.0").format(earthquake.getMag()));
            holder.setTextColor(R.id.earthquake_list_item_mag, EarthquakeUtil.getMagColor(activity, earthquake.getMag()));
            holder.setText(R.id.earthquake_list_item_place, "" + EarthquakeUtil.getPlaceText(activity, earthquake));
            holder.setText(R.id.earthquake_list_item_time, earthquake.getTime() + "   " + TimeHelper.getRelativeTime(activity, earthquake.getTime()));
            holder.setText(R.id.earthquake_list_item_depth, EarthquakeUtil.getDepthText(activity, earthquake.getDepth()));
            // The server's distance is used when it is positive; otherwise it is computed from a
            // valid current fix, and with no fix no distance is shown.
            if (earthquake.getDistance() > 0) {
                holder.appendText(R.id.earthquake_list_item_depth, "   " + EarthquakeUtil.getDistanceText(activity, earthquake.getDistance()));
            } else if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
                // No distance from the server, compute it from the current location
                holder.appendText(R.id.earthquake_list_item_depth, "   " + EarthquakeUtil.getDistanceText(activity, EarthquakeUtil.getDistance(mapView.getMap().getMyLocation().getLongitude(), mapView.getMap().getMyLocation().getLatitude(), earthquake.getLng(), earthquake.getLat())));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives both the id and the whole item as JSON.
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", earthquake.getId()).putExtra("earthquake", GsonHelper.toJson(earthquake)));
                }
            });
        }
    }
}
