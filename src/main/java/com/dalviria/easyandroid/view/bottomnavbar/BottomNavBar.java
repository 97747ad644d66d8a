/*
 * Builds a row of equal-width tabs in code, each an icon above a label. items and tabViews are
 * parallel lists, so the tab at an index shows the item at the same index. Without a ViewPager, a
 * click selects the tab directly. After setupWithViewPager, a click changes the page and the page
 * listener moves the selection. Add tabs before setting up the pager, because the offscreen limit
 * is taken from the tab count at that time.
 */
package com.dalviria.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tabs, each an icon above a label. Bound to a ViewPager, the selected tab follows the
 * pager's page and a tab click turns to its page.
 */
public class BottomNavBar extends LinearLayout {

    /**
     * Kept in step with tabViews: both grow only in addItem, so one index reads both.
     */
    private final List<NavItem> items = new ArrayList<NavItem>();
    private final List<View> tabViews = new ArrayList<View>();
    /**
     * Stays null until setupWithViewPager; onTabClick picks its path on this.
     */
    private ViewPager viewPager;
    private OnBottomNavSelectedListener listener;

    public BottomNavBar(Context context) {
        this(context, null);
    }

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public NavItem newItem() {
        return new NavItem();
    }

    public void addItem(final NavItem item) {
        // The index is taken before the add below and captured for the click handler, so the first
        // tab is 0.
        final int position = items.size();
        Context context = getContext();

        LinearLayout tabView = new LinearLayout(context);
        tabView.setOrientation(VERTICAL);
        tabView.setGravity(Gravity.CENTER);
        int padding = DimenUtils.dpToPx(context, 4);
        tabView.setPadding(0, padding, 0, padding);

        ImageView iconView = new ImageView(context);
        if (item.iconId != 0) {
            iconView.setImageResource(item.iconId);
        }
        int iconSize = DimenUtils.dpToPx(context, 24);
        tabView.addView(iconView, new LayoutParams(iconSize, iconSize));

        TextView textView = new TextView(context);
        if (item.textId != 0) {
            textView.setText(item.textId);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        // The label turns blue when its tab is selected and grey otherwise; selectTab selects the
        // whole tab layout, and a ViewGroup passes the selected state to its children.
        textView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.parseColor("#1976D2"), Color.parseColor("#757575")}));
        tabView.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v, position);
            }
        });

        items.add(item);
        tabViews.add(tabView);
        addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Without a pager, the first tab added is selected; later tabs are not.
        if (tabViews.size() == 1 && viewPager == null) {
            selectTab(0);
        }
    }

    /**
     * Gives the adapter one page per tab, sets it on the pager and keeps the tabs in step with the
     * pager's page.
     */
    public void setupWithViewPager(ViewPager viewPager, EasyViewPagerFragmentAdapter<NavItem> adapter) {
        this.viewPager = viewPager;
        adapter.setItems(items);
        // every tab keeps its page, so a list tab comes back as it was left
        viewPager.setOffscreenPageLimit(Math.max(1, items.size() - 1));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // The bounds check ignores pages beyond the tab list.
                if (listener != null && position >= 0 && position < items.size()) {
                    listener.onBottomNavSelected(tabViews.get(position), position, items.get(position));
                }
            }
        });
        // Matches the selection to the page the pager shows now, which need not be 0.
        selectTab(viewPager.getCurrentItem());
    }

    public void setOnBottomNavSelectedListener(OnBottomNavSelectedListener listener) {
        this.listener = listener;
    }

    private void onTabClick(View view, int position) {
        // Without a pager, the current tab is read from the views' selected state and is -1 when
        // none is selected.
        int current = viewPager != null ? viewPager.getCurrentItem() : selectedPosition();
        // A click on the current tab only reports a reselect and changes nothing.
        if (position == current) {
            if (listener != null) {
                listener.onBottomNavReselected(view, position, items.get(position));
            }
        } else if (viewPager != null) {
            // The page change listener selects the tab and tells the listener.
            viewPager.setCurrentItem(position);
        } else {
            // With no pager, this path both selects the tab and reports it.
            selectTab(position);
            if (listener != null) {
                listener.onBottomNavSelected(view, position, items.get(position));
            }
        }
    }

    private int selectedPosition() {
        for (int i = 0; i < tabViews.size(); i++) {
            if (tabViews.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A position with no tab, such as -1, leaves every tab unselected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    /**
     * Builder for one tab; a textId or iconId of 0 leaves the label or icon empty.
     */
    public static class NavItem {
        private int textId;
        private int iconId;
        private Object tag;

        public NavItem setTextId(int textId) {
            this.textId = textId;
            return this;
        }

        public NavItem setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public NavItem setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }
    }

    public interface OnBottomNavSelectedListener {
        void onBottomNavSelected(View view, int position, NavItem item);

        /**
         * Called when the tab already shown is clicked again.
         */
        void onBottomNavReselected(View view, int position, NavItem item);
    }
}
