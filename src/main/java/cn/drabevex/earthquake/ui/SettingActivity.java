/*
 * Settings screen for the three earthquake filter levels: range, magnitude and time. Each row
 * opens a list dialog built from its string array. The chosen position is stored through
 * EarthquakeUtil, and the row's label is rewritten from it straight away. When the screen opens,
 * each label shows the level already stored. MapFragment reads these stored levels in
 * onViewCreated, so a change made here reaches the map the next time its view is built.
 */
package cn.drabevex.earthquake.ui;

import android.os.Bundle;
import android.view.View;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.ui.EasySettingActivity;

public class SettingActivity extends EasySettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // which is the position of the picked item in rangel_data_text, with 0 for the first
        // entry. EarthquakeUtil stores that position, and the label is rebuilt from it, so the
        // array's order must match how EarthquakeUtil reads those positions.
        ViewBinder.setOnClickListener(this, R.id.setting_filter_rangel_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EasyAlertDialogFragment().setTitleId(R.string.setting_filter_rangel)
                        .setItems(getResources().getStringArray(R.array.rangel_data_text), new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                // The choice is stored before the label is set, so the row and the
                                // stored value agree as soon as the item is tapped.
                                EarthquakeUtil.setRangel(SettingActivity.this, which);
                                ViewBinder.setText(SettingActivity.this, R.id.setting_filter_rangel,
                                        EarthquakeUtil.getRangelText(SettingActivity.this, which));
                            }
                        })
                        .showInActivity(SettingActivity.this);
            }
        });
        // Works the same way as the range row, using magl_data_text and the magnitude setter and
        // label.
        ViewBinder.setOnClickListener(this, R.id.setting_filter_magl_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EasyAlertDialogFragment().setTitleId(R.string.setting_filter_magl)
                        .setItems(getResources().getStringArray(R.array.magl_data_text), new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                EarthquakeUtil.setMagl(SettingActivity.this, which);
                                ViewBinder.setText(SettingActivity.this, R.id.setting_filter_magl,
                                        EarthquakeUtil.getMaglText(SettingActivity.this, which));
                            }
                        })
                        .showInActivity(SettingActivity.this);
            }
        });
        // Works the same way as the range row, using timel_data_text and the time setter and
        // label.
        ViewBinder.setOnClickListener(this, R.id.setting_filter_timel_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EasyAlertDialogFragment().setTitleId(R.string.setting_filter_timel)
                        .setItems(getResources().getStringArray(R.array.timel_data_text), new EasyAlertDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                EarthquakeUtil.setTimel(SettingActivity.this, which);
                                ViewBinder.setText(SettingActivity.this, R.id.setting_filter_timel,
                                        EarthquakeUtil.getTimelText(SettingActivity.this, which));
                            }
                        })
                        .showInActivity(SettingActivity.this);
            }
        });
        // Fills each label from the stored level, so the screen shows the current choice before
        // any row is tapped.
        ViewBinder.setText(this, R.id.setting_filter_rangel,
                EarthquakeUtil.getRangelText(this, EarthquakeUtil.getRangel(SettingActivity.this)));
        ViewBinder.setText(this, R.id.setting_filter_magl,
                EarthquakeUtil.getMaglText(this, EarthquakeUtil.getMagl(SettingActivity.this)));
        ViewBinder.setText(this, R.id.setting_filter_timel,
                EarthquakeUtil.getTimelText(this, EarthquakeUtil.getTimel(SettingActivity.this)));
    }
}
