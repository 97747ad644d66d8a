/*
 * Inflates a shared RecyclerView list layout as this fragment's view and, once the view exists,
 * binds the annotated title bar and sets its title from a string resource. onCreateView only
 * creates the view; onViewCreated does the binding and the title.
 */
package cn.drabevex.earthquake.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.earthquake.R;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

public class CircleFragment extends EasyFragment {
    @Bind(R.id.titlebar)
    private TitleBar titleBar;
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The third argument is false because the fragment framework attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before titleBar is used, since the @Bind field stays null until this
        // call fills it from the inflated view.
        ViewBinder.bind(this, view);
        titleBar.setTitle(R.string.main_radio_item_2);
    }
}
