package com.dalviria.easyandroid.view.swiperefreshlayout;

/**
 * Called when a list has been scrolled to its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
