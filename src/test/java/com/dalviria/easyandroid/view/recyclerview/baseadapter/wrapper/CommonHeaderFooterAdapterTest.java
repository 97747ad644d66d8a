/*
 * Feeds CommonHeaderFooterAdapter.updateData a series of answers, each with a code, message, rows
 * and page. It checks how each answer sets the loading layout, the refresh indicator, the items
 * and the page. A failing first page shows its message in the loading layout with a retry click,
 * and a following page appends. A failing later page toasts its message with the loading layout
 * gone, and a new first page replaces the items.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.ui.tool.ToolPhoneActivity;

import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonHeaderFooterAdapterTest {
    private final ToolPhoneActivity activity = Robolectric.buildActivity(ToolPhoneActivity.class).setup().get();
    private final LoadingLayout loading = new LoadingLayout(activity);
    private final RefreshLayout refresh = new RefreshLayout(activity);
    private final StringBuilder retries = new StringBuilder();
    /**
     * Layout id 0 and an empty convert mean that no rows are bound; only the adapter's data and
     * page are checked.
     */
    private final CommonHeaderFooterAdapter<String> adapter = new CommonHeaderFooterAdapter<String>(activity, 0) {
        @Override
        public void convert(ViewHolder holder, String item, int position) {
        }
    };

    /**
     * Refreshing is set first, so the assertion shows that every update stops the refresh
     * indicator whatever its code. Each call passes a new RecyclerView and a retry listener that
     * appends 'r'.
     */
    private void update(int code, String message, List<String> rows, int page) {
        refresh.setRefreshing(true);
        adapter.updateData(activity, loading, refresh, new RecyclerView(activity), code, message, rows, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries.append('r');
            }
        });
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void pagesReplaceOrAppendAndErrorsShow() {
        // Code 1 with no rows on page 1 puts the message into the loading layout.
        update(1, "网络错误", null, 1);
        assertEquals("[网络错误]", TestSupport.texts(loading).toString());
        // Clicking the loading layout runs the retry listener once.
        loading.performClick();
        assertEquals("r", retries.toString());
        update(0, "", Arrays.asList("a", "b"), 1);
        // Page 2 appends "c" after "a" and "b", and the page becomes 2.
        update(0, "", Arrays.asList("c"), 2);
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getItems());
        assertEquals(2, adapter.getPage());
        // An error on page 3 goes to a toast, and the loading layout is expected to be GONE.
        update(1, "超时", null, 3);
        assertEquals("超时", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        // A new page 1 replaces the items and resets the page to 1.
        update(0, "", Arrays.asList("d"), 1);
        assertEquals(Arrays.asList("d"), adapter.getItems());
        assertEquals(1, adapter.getPage());
    }
}
