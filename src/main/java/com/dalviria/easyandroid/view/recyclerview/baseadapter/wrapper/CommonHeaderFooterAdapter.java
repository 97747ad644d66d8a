package com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.helper.ToastHelper;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.List;

/**
 * CommonAdapter for paged lists: page 1 replaces the rows, later pages append to them.
 */
public abstract class CommonHeaderFooterAdapter<T> extends CommonAdapter<T> {

    private int pageSize = 20;
    private int page = 0;

    public CommonHeaderFooterAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * The page last loaded: 1 after a first page, 0 before any.
     */
    public int getPage() {
        return page;
    }

    /**
     * Shows one page answer. Refreshing always stops. On success page 1 replaces the rows and a
     * later page appends its rows. On failure an empty list shows the error with retry on the
     * loading layout, a list with rows only gets a toast.
     */
    public void updateData(Context context, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int code, String message, List<T> list, int loadPage, View.OnClickListener retry) {
        refreshLayout.setRefreshing(false);
        if (code == 0) {
            if (loadPage <= 1) {
                setItems(list);
                page = 1;
            } else if (list != null && !list.isEmpty()) {
                int start = getItems().size();
                getItems().addAll(list);
                notifyItemRangeInserted(start, list.size());
                page = loadPage;
            }
            if (getItems().size() > 0) {
                loadingLayout.hide();
            }
        } else {
            if (getItems().isEmpty()) {
                loadingLayout.showError(message, retry);
            } else {
                ToastHelper.show(context, message);
            }
        }
    }
}
