/*
 * Lays out a bar of three children over one another: a title TextView filling the bar, then left
 * and right horizontal action rows pinned to the start and end edges. Each Action builds its own
 * view; createActionView gives it a 48dp minimum width and routes clicks to performAction. After
 * the normal measure pass, onMeasure narrows the title to the bar's width minus twice the wider
 * action row. Because the title is centred by gravity, its text stays in the middle of the bar
 * whichever side holds more actions.
 */
package com.dalviria.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.res.DimenUtils;

/**
 * Title bar: actions on the left, a centred title and actions on the right. The title stays
 * centred on the bar and is kept clear of the wider of the two action areas.
 */
public class TitleBar extends FrameLayout {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView titleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set through XML attributes is kept; the default colour is only applied when
        // none was given.
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#1976D2"));
        }
        setMinimumHeight(DimenUtils.dpToPx(context, 48));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Added first, so the title is child 0 and is drawn beneath the action rows; it spans the
        // whole bar here, and only onMeasure narrows it.
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT, so the row's measured width is the sum of its actions; this width feeds
        // the side value in onMeasure. The row is child 1.
        addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is child 2; the tests reach the first right action through
        // getChildAt(2).getChildAt(0), so the order of these addView calls matters.
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super pass measures the title at full width; the measure below then replaces that
        // result before layout centres it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure the title again so it leaves the same room on both sides and stays centred.
        int side = Math.max(leftLayout.getMeasuredWidth(), rightLayout.getMeasuredWidth());
        // Example: a 360px bar with no padding and rows of 96px and 48px gives side 96 and title
        // width 168. If a row is 192px the result would be -24, and Math.max clamps it to 0,
        // hiding the title.
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 2 * side);
        // The title takes the full inner height, and its own CENTER gravity centres the text
        // vertically.
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Replaces every left action with this one.
     */
    public void setLeftAction(Action action) {
        // There is only a left-side replace; to replace the right actions, clear rightLayout
        // first.
        leftLayout.removeAllViews();
        addLeftAction(action);
    }

    /**
     * Each call appends, so actions show left to right in call order. The returned view lets the
     * caller change the action's view later.
     */
    public View addLeftAction(Action action) {
        View view = createActionView(action);
        leftLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    public View addRightAction(Action action) {
        View view = createActionView(action);
        rightLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    private View createActionView(final Action action) {
        View view = action.createView(getContext());
        // Even a short label or a small icon gets at least 48dp of width, so each action adds at
        // least that much to its row.
        view.setMinimumWidth(DimenUtils.dpToPx(getContext(), 48));
        // Set after createView, so this replaces any click listener the action put on its own
        // view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        return view;
    }

    public interface Action {
        /**
         * Builds the view shown on the bar for this action.
         */
        View createView(Context context);

        /**
         * Receives the view that was clicked. An Action added twice gets two views, and both call
         * this method.
         */
        void performAction(View view);
    }

    /**
     * Shows the word 返回 and goes back like the system back key.
     */
    public static class BackAction implements Action {
        private final Activity activity;

        public BackAction(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View createView(Context context) {
            TextView textView = new TextView(context);
            textView.setText(R.string.easy_view_titlebar_back);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            int padding = DimenUtils.dpToPx(context, 12);
            textView.setPadding(padding, 0, padding, 0);
            return textView;
        }

        @Override
        public void performAction(View view) {
            // Runs the activity's own back handling, the same as the system back key.
            activity.onBackPressed();
        }
    }

    /**
     * Shows a drawable; the subclass says what a click does.
     */
    public abstract static class ImageAction implements Action {
        private final int drawableRes;

        public ImageAction(int drawableRes) {
            this.drawableRes = drawableRes;
        }

        @Override
        public View createView(Context context) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(drawableRes);
            // CENTER_INSIDE only scales the drawable down; the 12dp side padding below widens the
            // touch area.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int padding = DimenUtils.dpToPx(context, 12);
            imageView.setPadding(padding, 0, padding, 0);
            return imageView;
        }

        @Override
        public abstract void performAction(View view);
    }
}
