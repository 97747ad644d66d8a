/*
 * RecyclerView adapter whose rows all inflate one layout. It keeps its own list of items and
 * passes each row's holder, item and position to the subclass's convert.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for rows that all use one layout; the subclass fills each row in convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    private final int layoutId;
    /**
     * Never null: setItems swaps in an empty list for null.
     */
    private List<T> items = new ArrayList<T>();

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Replaces the rows; null clears them.
     */
    public void setItems(List<T> items) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter
        // without another setItems call.
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // Returns the live list; CommonHeaderFooterAdapter appends pages to it directly and then
        // reports the inserted range itself.
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the RecyclerView adds the row itself, and the parent is passed
        // only to apply the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
