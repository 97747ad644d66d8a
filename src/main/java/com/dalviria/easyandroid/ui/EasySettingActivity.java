package com.dalviria.easyandroid.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

/**
 * Settings screen base: sets easy_setting_activity and its title bar (title and Back); the
 * subclass binds the rows.
 */
public class EasySettingActivity extends EasyActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_setting_activity);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.easy_setting_title);
        titleBar.setLeftAction(new TitleBar.BackAction(this));
    }
}
