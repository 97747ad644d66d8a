/*
 * Shows the tool entries as a two-column grid. The entry list is read from the bundled asset
 * tool_items.json, a JSON array of objects. Each object supplies a title, a drawable name, and the
 * type, action and args that EasyTypeAction.start receives on tap. onViewCreated binds the views
 * and builds the adapter, and initData then fills it, so initData depends on onViewCreated having
 * run first.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.earthquake.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.helper.file.AssetHelper;
import com.dalviria.easyandroid.helper.json.GsonHelper;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.util.res.ResourceUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.util.ArrayList;

public class ToolFragment extends EasyFragment {
    /**
     * These fields stay null until ViewBinder.bind runs in onViewCreated.
     */
    @Bind(R.id.titlebar)
    private TitleBar titleBar;

    @Bind(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    @Bind(R.id.swipe_target)
    private RecyclerView recyclerView;

    private CommonAdapter<JsonObject> adapter;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化注解控件
        ViewBinder.bind(this, view);

        titleBar.setTitle(R.string.main_radio_item_3);

        // Each key is read with "" as its fallback, so a missing key gives an empty title, or an
        // empty name passed to getDrawableId and to the launch call. On a tap,
        // EasyTypeAction.start receives the title, type, action and args.
        adapter = new CommonAdapter<JsonObject>(activity, R.layout.tool_item) {
            @Override
            public void convert(ViewHolder holder, final JsonObject jsonObject, int position) {
                holder.setText(R.id.tool_item_title, GsonHelper.getString(jsonObject, "title", ""));
                holder.setImageResource(R.id.tool_item_image, ResourceUtils.getDrawableId(activity, GsonHelper.getString(jsonObject, "imageRes", "")));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EasyTypeAction.start(activity, GsonHelper.getString(jsonObject, "title", ""), GsonHelper.getString(jsonObject, "type", ""), GsonHelper.getString(jsonObject, "action", ""), GsonHelper.getString(jsonObject, "args", ""));
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapter);
        // The 5dp padding is applied on all four sides of the grid.
        int padding = DimenUtils.dpToPx(activity, 5);
        recyclerView.setPadding(padding, padding, padding, padding);

        // The list comes from a fixed asset, so pull-to-refresh is switched off.
        refreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void initData() {
        super.initData();

        // Reads the asset as one string and parses it as a list of JsonObject. The adapter is
        // created in onViewCreated, so it must exist before this call.
        String itemListString = AssetHelper.readString(activity, "tool_items.json");
        ArrayList<JsonObject> itemList = GsonHelper.fromJsonList(itemListString, JsonObject.class);
        adapter.setItems(itemList);
    }
}
