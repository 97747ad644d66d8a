/*
 * Checks the settings screen's three filter rows and that the home list follows what they store.
 * Each row is clicked, its list dialog is checked against the matching string array, and an item
 * is picked. The saved values are then read back three ways: through EarthquakeUtil, through a
 * fresh settings screen, and through the home list's rows and filter tip. The four static arrays
 * are parallel, so index i names the same row in each.
 */
package cn.drabevex.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final int[] ROWS = {R.id.setting_filter_rangel_layout, R.id.setting_filter_magl_layout, R.id.setting_filter_timel_layout};
    private static final int[] VALUES = {R.id.setting_filter_rangel, R.id.setting_filter_magl, R.id.setting_filter_timel};
    private static final int[] LABELS = {R.array.rangel_data_text, R.array.magl_data_text, R.array.timel_data_text};
    /**
     * The list position picked in each row's dialog, in the same row order as the other arrays.
     */
    private static final int[] CHOSEN = {5, 3, 4};

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the text at a position of the row's label array; both the row and its dialog show
     * these texts.
     */
    private String label(int row, int position) {
        return app.getResources().getStringArray(LABELS[row])[position];
    }

    private void assertRows(Activity settings, int[] positions) {
        for (int i = 0; i < 3; i++) {
            assertEquals(label(i, positions[i]), ((TextView) settings.findViewById(VALUES[i])).getText().toString());
        }
    }

    @Test
    public void rowsSaveChoicesANewHomeListUses() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A zero-filled array: before any choice, each row shows the first label of its array.
        assertRows(settings, new int[3]);
        for (int i = 0; i < 3; i++) {
            settings.findViewById(ROWS[i]).performClick();
            // The dialog may appear after the click returns, so the test polls for a showing
            // dialog instead of reading it at once.
            TestSupport.waitFor("list dialog", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog != null && dialog.isShowing();
                }
            });
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The dialog must list every label of the row's array, no more and no fewer.
            assertEquals(app.getResources().getStringArray(LABELS[i]).length, items.getCount());
            assertEquals(label(i, CHOSEN[i]), items.getItemAtPosition(CHOSEN[i]).toString());
            // Picks the item as a user would, passing the chosen position as both position and id.
            items.performItemClick(null, CHOSEN[i], CHOSEN[i]);
        }
        assertRows(settings, CHOSEN);
        // The stored values differ from the shown labels: picking positions 5, 3 and 4 stores
        // 3000, 5.0 and 30.
        assertEquals(Arrays.asList("3000", "5.0", "30"), Arrays.asList(EarthquakeUtil.getRangel(app), EarthquakeUtil.getMagl(app), EarthquakeUtil.getTimel(app)));
        // A second settings screen showing the same labels proves the choices were stored, not
        // just kept in the first screen's views.
        assertRows(Robolectric.buildActivity(SettingActivity.class).setup().get(), CHOSEN);

        TestSupport.startServer();
        TestSupport.giveFix(30.657, 104.065);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        TestSupport.waitFor("home rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        List<Earthquake> rows = ((CommonAdapter<Earthquake>) list.getAdapter()).getItems();
        // With those filters the home list has 2 quakes, each of magnitude at least 5.0 and no
        // more than 3000 from the fix.
        assertEquals(2, rows.size());
        for (Earthquake earthquake : rows) {
            assertTrue(earthquake.getMag() >= 5.0 && earthquake.getDistance() <= 3000);
        }
        assertEquals("筛选条件：3000公里以内,5.0级以上,30天以内", ((TextView) main.findViewById(R.id.home_filter_tips)).getText().toString());
    }
}
