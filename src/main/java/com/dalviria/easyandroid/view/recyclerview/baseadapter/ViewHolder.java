/*
 * Row holder for CommonAdapter whose setters look up a child view by id, change it and return the
 * holder, so calls can be chained in convert.
 */
package com.dalviria.easyandroid.view.recyclerview.baseadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder with chainable setters for the views of the row, looked up by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The view is looked up on every call; a missing id gives a NullPointerException, and an id
     * that is not a TextView gives a ClassCastException.
     */
    public ViewHolder setText(int id, CharSequence text) {
        TextView textView = itemView.findViewById(id);
        textView.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int id, int color) {
        TextView textView = itemView.findViewById(id);
        textView.setTextColor(color);
        return this;
    }

    /**
     * Adds to the text already there; a recycled row keeps text from its last binding unless
     * setText runs first.
     */
    public ViewHolder appendText(int id, CharSequence text) {
        TextView textView = itemView.findViewById(id);
        textView.append(text);
        return this;
    }

    /**
     * Works on any view type, because only View's selected state is touched.
     */
    public ViewHolder setSelected(int id, boolean selected) {
        itemView.findViewById(id).setSelected(selected);
        return this;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ImageView imageView = itemView.findViewById(id);
        imageView.setImageResource(resId);
        return this;
    }
}
