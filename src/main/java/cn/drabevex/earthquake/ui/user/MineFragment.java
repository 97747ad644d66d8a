package cn.drabevex.earthquake.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.SettingActivity;

import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * The "mine" tab: a title bar and one row that opens the settings screen. MainActivity passes the
 * arguments showDaogouPartner and showDaogouHistory, both "0", so no partner or history rows
 * exist here.
 */
public class MineFragment extends EasyFragment {
    @Bind(R.id.titlebar)
    private TitleBar titleBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewBinder.bind(this, view);

        titleBar.setTitle(R.string.main_radio_item_4);

        ViewBinder.setOnClickListener(view, R.id.mine_setting_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SettingActivity.class));
            }
        });
    }
}
