/*
 * Lists sound entries from the bundled asset "tool_sound_items.json" in a two-column grid with
 * refreshing disabled. onCreate binds the views, creates a SoundAdapter and configures the grid.
 * initData parses the asset into JSON objects and hands them to the adapter, so it must run after
 * onCreate has assigned adapter.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.earthquake.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.helper.file.AssetHelper;
import com.dalviria.easyandroid.helper.json.GsonHelper;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.util.ArrayList;

public class ToolSoundActivity extends EasyActivity {
    @Bind(R.id.titlebar)
    private TitleBar titleBar;
    @Bind(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @Bind(R.id.swipe_target)
    private RecyclerView recyclerView;

    /**
     * Declared as CommonAdapter but holds the SoundAdapter created in onCreate.
     */
    private CommonAdapter<JsonObject> adapter;

    @Override
    public void initData() {
        super.initData();

        // Each array element becomes one JsonObject, from which SoundAdapter reads "title".
        ArrayList<JsonObject> result = GsonHelper.fromJsonList(AssetHelper.readString(this, "tool_sound_items.json"), JsonObject.class);
        adapter.setItems(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_list_recyclerview_activity);
        ViewBinder.bind(this);

        this.titleBar.setTitle(R.string.tool_sound);
        this.titleBar.setLeftAction(new TitleBar.BackAction(ToolSoundActivity.this));

        // The activity is passed twice: once as the owning ToolSoundActivity and once as the
        // EasyActivity context.
        adapter = new SoundAdapter(this, this, R.layout.tool_sound_item);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        // 5 dp converted to pixels for the screen density; for example, density 2 gives 10 px of
        // padding on every side.
        int paddingSize = DimenUtils.dpToPx(this, 5F);
        recyclerView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        // The list comes only from the bundled asset, so the refresh gesture is turned off.
        refreshLayout.setRefreshEnabled(false);
    }
}
