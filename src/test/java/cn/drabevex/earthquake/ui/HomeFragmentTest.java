/*
 * Runs MainActivity's home list against the stub server with a simulated GPS fix. The first test
 * checks the first page and a row's texts, opening the detail screen, a refresh and a page load at
 * page size 10, and applying a filter. The second walks the error states: no result, no network,
 * location switched off with its settings dialog, and a denied permission. It expects the app to
 * ask again only after its own dialog is confirmed. Both reach views by id and the right title-bar
 * actions by child index.
 */
package cn.drabevex.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.dalviria.easyandroid.helper.json.GsonHelper;
import com.dalviria.easyandroid.helper.time.TimeHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View home;
    private CommonHeaderFooterAdapter<Earthquake> adapter;

    /**
     * Server and fix must be set before setup(), which runs the first load. If several
     * HomeFragments exist, the last one found is used.
     */
    private void launch(double lat, double lng) {
        TestSupport.startServer();
        TestSupport.giveFix(lat, lng);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = fragment.getView();
            }
        }
        adapter = (CommonHeaderFooterAdapter<Earthquake>) ((RecyclerView) home.findViewById(R.id.swipe_target)).getAdapter();
    }

    /**
     * Waits for an exact count, so a list that overshoots the count also times out.
     */
    private void waitForRows(final int count) {
        TestSupport.waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == count;
            }
        });
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets the dialog's dismissal and button handler run before the next
     * check.
     */
    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null text accepts any showing dialog; otherwise the latest dialog must contain that text.
     */
    private AlertDialog dialog(final String text) {
        TestSupport.waitFor("dialog " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && (text == null || TestSupport.texts(dialog.getWindow().getDecorView()).contains(text));
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstFixLoadsRowsRefreshPagesFilterDetail() {
        launch(30.657, 104.065);
        // With this fix and no filters set, the first load yields 40 rows.
        waitForRows(40);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.swipe_target);
        Earthquake first = adapter.getItems().get(0);
        View row = list.getChildAt(0);
        // Expected row texts in order: magnitude, place, time with its relative time, then depth
        // and distance separated by three spaces.
        assertEquals(Arrays.asList("3.2", "四川雅安市芦山县", first.getTime() + "   " + TimeHelper.getRelativeTime(app, first.getTime()), "深度: 12公里   距离: 114公里"), TestSupport.texts(row));
        assertEquals(EarthquakeUtil.getMagColor(app, 3.2), ((TextView) row.findViewById(R.id.earthquake_list_item_mag)).getCurrentTextColor());
        assertEquals("筛选条件：不限,不限,不限", text(R.id.home_filter_tips));
        // The update time is shown as two-digit hours, minutes and seconds.
        assertTrue(text(R.id.home_filter_tips_time).matches("数据更新时间：\\d\\d:\\d\\d:\\d\\d"));

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarthquakeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), detail.getStringExtra("id"));
        // The detail intent carries the row's quake as JSON; it must deserialize equal to the
        // adapter's item.
        assertEquals(first, GsonHelper.fromJson(detail.getStringExtra("earthquake"), Earthquake.class));

        // The refresh listener is read by reflection and called directly, since no swipe gesture
        // is made; the reload then starts over with 10 rows.
        adapter.setPageSize(10);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(home.findViewById(R.id.refresh_layout), "mListener")).onRefresh();
        waitForRows(10);
        // Scrolling past the end loads the next page: 20 rows, page 2.
        list.scrollBy(0, 100000);
        waitForRows(20);
        assertEquals(2, adapter.getPage());

        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.titlebar)).getChildAt(2)).getChildAt(0).performClick();
        AlertDialog filter = dialog(null);
        ((Spinner) filter.findViewById(R.id.filter_rangel_spinner)).setSelection(4);
        ((Spinner) filter.findViewById(R.id.filter_magl_spinner)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.filter_timel_spinner)).setSelection(3);
        // Confirming the dialog applies the spinner selections and reloads the list.
        ok(filter);
        waitForRows(2);
        // The tips line shows the applied filters, and every row must satisfy them.
        assertEquals("筛选条件：1000公里以内,4.0级以上,7天以内", text(R.id.home_filter_tips));
        for (Earthquake earthquake : adapter.getItems()) {
            assertTrue(earthquake.getMag() >= 4 && earthquake.getDistance() <= 1000);
        }
    }

    @Test
    public void emptyResultNoNetworkLocationOffDenial() {
        // The stored range setting is in place before launch, so the first load uses it; with the
        // fix at -50, -30 the server returns no rows.
        EarthquakeUtil.setRangel(app, 1);
        launch(-50, -30);
        View loading = home.findViewById(R.id.loading_layout);
        assertLoading(loading, R.string.tips_no_result);

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network means offline; pause and resume trigger the reload that shows the
        // no-network tip.
        shadowOf(network).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertLoading(loading, R.string.tips_no_network);

        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With every location source off, the retry shows the location error dialog, and
        // confirming it opens the location settings screen.
        loading.performClick();
        ok(dialog(app.getString(R.string.location_error_dialog_message1)));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // back online, the error page's retry reloads with the next fix
        shadowOf(network).setActiveNetworkInfo(online);
        // Online again with a fresh fix, the retry returns to the no-result state.
        TestSupport.giveFix(-50, -30);
        loading.performClick();
        assertLoading(loading, R.string.tips_no_result);

        // Denying the permission makes the next resume ask for it with HomeFragment's request
        // code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(HomeFragment.PERMISSION_REQUEST_CODE, asked.requestCode);
        // the permission dialog pauses the screen: the resume after the denial does not ask again
        controller.pause();
        // The denial is delivered while the activity is paused, as a real permission dialog would
        // leave it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The same request object means no new request was made on resume.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        ok(dialog(app.getString(R.string.location_error_dialog_message2)));
        // A different request object means the app asked again after its own dialog was confirmed.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Passes only when the loading view is visible and its sole text is the given string.
     */
    private void assertLoading(final View loading, final int textId) {
        TestSupport.waitFor(app.getString(textId), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.VISIBLE && TestSupport.texts(loading).equals(Collections.singletonList(app.getString(textId)));
            }
        });
    }
}
