package com.dalviria.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that can also report when its list is scrolled down to the end.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Calls onLoadMore when the list is scrolled down to its last row and holds rows. Nothing is
     * asked while a pull to refresh is running.
     */
    public void setLoadMoreListener(RecyclerView recyclerView, final OnLoadMoreListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy <= 0 || listener == null || isRefreshing()) {
                    return;
                }
                RecyclerView.Adapter<?> adapter = view.getAdapter();
                if (adapter == null || adapter.getItemCount() <= 0) {
                    return;
                }
                boolean atEnd = !view.canScrollVertically(1);
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (!atEnd && layoutManager instanceof LinearLayoutManager) {
                    atEnd = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == adapter.getItemCount() - 1;
                }
                if (atEnd) {
                    listener.onLoadMore();
                }
            }
        });
    }
}
