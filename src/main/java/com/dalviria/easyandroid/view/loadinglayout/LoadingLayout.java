/*
 * A white, touch-absorbing overlay that shows a spinner with a message, or a message alone for
 * errors and empty results. Every state goes through show, which sets the spinner, the text, a
 * click handler and visibility together. hide only makes it GONE, and any later show call brings
 * it back.
 */
package com.dalviria.easyandroid.view.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.res.DimenUtils;

/**
 * Opaque layer laid over a list: a spinner while loading, a message for errors and empty
 * results. It starts visible and loading.
 */
public class LoadingLayout extends FrameLayout {

    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background from the layout XML is kept; white is used only when none is given.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Takes the touches so the list under it does not get them.
        setClickable(true);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DimenUtils.dpToPx(context, 16);
        contentLayout.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        contentLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#757575"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = DimenUtils.dpToPx(context, 8);
        contentLayout.addView(messageView, messageParams);

        // The spinner and message sit centred in the middle of the layer.
        addView(contentLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // A new layout is visible and loading until the caller hides it or shows another state.
        showLoading();
    }

    public void showLoading() {
        // Shows the default loading text from resources.
        showLoading(getContext().getString(R.string.easy_view_loading));
    }

    public void showLoading(String message) {
        show(true, message, null);
    }

    /**
     * Shows the message; a click anywhere on the layout runs retry when it is not null.
     */
    public void showError(String message, final View.OnClickListener retry) {
        show(false, message, retry);
    }

    public void showEmpty(String message) {
        show(false, message, null);
    }

    /**
     * Only changes visibility; the text and the click handler stay as they were.
     */
    public void hide() {
        setVisibility(GONE);
    }

    private void show(boolean loading, String message, final View.OnClickListener retry) {
        // The spinner shows only in the loading state; error and empty show only the message.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setText(message);
        // A handler is set in every state, even when retry is null; the layer stays clickable and
        // a click with no retry does nothing. Each call replaces the previous retry, so showing
        // loading or empty removes a retry set by showError.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retry != null) {
                    retry.onClick(v);
                }
            }
        });
        setVisibility(VISIBLE);
    }
}
