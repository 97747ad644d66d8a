package com.dalviria.easyandroid;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalviria.easyandroid.easypermission.EasyPermission;

/**
 * Base activity of the library. initData() runs once, right after the subclass's onCreate has
 * finished, and permission answers are handed back to EasyPermission.
 */
public class EasyActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
    }

    /**
     * Hook for loading the screen's data; the views set up in onCreate already exist.
     */
    public void initData() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
