package com.dalviria.easyandroid.view.viewpager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per item; the subclass creates each page's fragment. getItem returns the fragment
 * already shown at a position, so callers can reach the page on screen.
 */
public abstract class EasyViewPagerFragmentAdapter<T> extends FragmentPagerAdapter {

    private List<T> items = new ArrayList<T>();
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    /**
     * Keeps BEHAVIOR_SET_USER_VISIBLE_HINT: the pages read getUserVisibleHint().
     */
    @SuppressWarnings("deprecation")
    public EasyViewPagerFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public abstract Fragment createItem(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        return createItem(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            fragments.put(position, (Fragment) object);
        }
        return object;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
