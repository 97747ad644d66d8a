/*
 * Toggles the adapter's single selection when a cell is clicked, then redraws every cell.
 */
package cn.drabevex.earthquake.ui.tool;

import android.view.View;

class SoundItemClickListener implements View.OnClickListener {
    final SoundAdapter adapter;
    final int position;

    SoundItemClickListener(SoundAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Tapping the selected item again clears the selection
        if (adapter.selectedPosition == position) {
            adapter.selectedPosition = -1;
        } else {
            adapter.selectedPosition = position;
        }
        // A full refresh is needed because the previously selected cell must also be rebound to
        // lose its selected state.
        adapter.notifyDataSetChanged();
    }
}
