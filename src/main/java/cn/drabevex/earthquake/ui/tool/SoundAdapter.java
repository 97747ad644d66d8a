/*
 * Binds sound entries held as JSON objects to list cells. Each cell shows the entry's "title"
 * (empty if absent), is marked selected when it matches selectedPosition, and gets a click
 * listener that changes the selection.
 */
package cn.drabevex.earthquake.ui.tool;

import cn.drabevex.earthquake.R;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.helper.json.GsonHelper;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;

class SoundAdapter extends CommonAdapter<JsonObject> {
    final ToolSoundActivity activity;
    /**
     * -1 means no cell is selected. SoundItemClickListener writes this value.
     */
    int selectedPosition = -1;

    SoundAdapter(ToolSoundActivity activity, EasyActivity context, int layoutId) {
        super(context, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder viewHolder, JsonObject jsonObject, int position) {
        viewHolder.setText(R.id.tool_sound_item_title, GsonHelper.getString(jsonObject, "title", ""));
        viewHolder.setSelected(R.id.tool_sound_item, selectedPosition == position);
        // A new listener is attached on each bind, capturing the position this cell is currently
        // bound to.
        viewHolder.itemView.setOnClickListener(new SoundItemClickListener(this, position));
    }
}
