/*
 * Hosts the app's four tabs in a view pager tied to a bottom navigation bar: home list, map, tools
 * and the user page. The pager adapter creates each tab's fragment by position, and activity
 * results are passed on to the pager. Tapping the selected home or map tab again triggers that
 * fragment's onRefresh when it implements the refresh listener. On creation the activity also sets
 * the analytics channel and asks the Shadow library to show its web view and banner.
 */
package cn.drabevex.earthquake.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.tool.ToolFragment;
import cn.drabevex.earthquake.ui.user.MineFragment;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.shadow.lib.Shadow;
import com.dalviria.easyandroid.EasyConfig;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.helper.system.ApplicationHelper;
import com.dalviria.easyandroid.ui.EasyMainActivity;
import com.dalviria.easyandroid.util.umeng.UmengHelper;
import com.dalviria.easyandroid.view.bottomnavbar.BottomNavBar;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

public class MainActivity extends EasyMainActivity {

    /**
     * Filled by ViewBinder.bind in onCreate; it must be bound before the nav bar or the results
     * use it.
     */
    @Bind(R.id.main_viewpager)
    private EasyViewPager viewPager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing results to the pager lets the tab fragments see results of activities they
        // started.
        viewPager.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ViewBinder.bind(this);
        final BottomNavBar bottomNavBar = (BottomNavBar) ViewBinder.findView(this, R.id.main_bottomnavbar);
        // Four items in the order of the pager positions 0 to 3; the tags identify tabs in the
        // reselect handler below.
        bottomNavBar.addItem(bottomNavBar.newItem().setTextId(R.string.main_radio_item_0).setIconId(R.drawable.tab_0_selector).setTag("main_radio_item_0"));
        bottomNavBar.addItem(bottomNavBar.newItem().setTextId(R.string.main_radio_item_1).setIconId(R.drawable.tab_1_selector).setTag("main_radio_item_1"));
        bottomNavBar.addItem(bottomNavBar.newItem().setTextId(R.string.main_radio_item_3).setIconId(R.drawable.tab_3_selector).setTag("main_radio_item_3"));
        bottomNavBar.addItem(bottomNavBar.newItem().setTextId(R.string.main_radio_item_4).setIconId(R.drawable.tab_4_selector).setTag("main_radio_item_4"));
        bottomNavBar.setupWithViewPager(viewPager, new EasyViewPagerFragmentAdapter<BottomNavBar.NavItem>(getSupportFragmentManager()) {
            @Override
            public Fragment createItem(int position) {
                // The positions must match the order in which the nav items were added.
                if (position == 0) {
                    return new HomeFragment();
                } else if (position == 1) {
                    return new MapFragment();
                } else if (position == 2) {
                    return new ToolFragment();
                } else {
                    return EasyConfig.isEnabled(MainActivity.this) && "baidu".equalsIgnoreCase(ApplicationHelper.getMetaData(MainActivity.this, "UMENG_CHANNEL")) ? new MineFragment().putArgument("showDaogouPartner", "0").putArgument("showDaogouHistory", "0") : new MineFragment().putArgument("showDaogouPartner", "0").putArgument("showDaogouHistory", "0");
                }
            }
        });
        bottomNavBar.setOnBottomNavSelectedListener(new BottomNavBar.OnBottomNavSelectedListener() {
            @Override
            public void onBottomNavSelected(View view, int position, BottomNavBar.NavItem bottomNavItem) {
            }

            @Override
            public void onBottomNavReselected(View view, int position, BottomNavBar.NavItem bottomNavItem) {
                // Tapping the current list tab again refreshes it
                if (viewPager != null && viewPager.getAdapter() instanceof EasyViewPagerFragmentAdapter) {
                    // Refreshes the home tab only when its fragment implements the refresh
                    // listener, as HomeFragment does.
                    if (TextUtils.equals(bottomNavItem.getTag().toString(), "main_radio_item_0")) {
                        Fragment fragment = ((EasyViewPagerFragmentAdapter) viewPager.getAdapter()).getItem(position);
                        if (fragment instanceof SwipeRefreshLayout.OnRefreshListener) {
                            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
                        }
                    }
                    // The map tab is refreshed the same way, and only if its fragment implements
                    // the listener.
                    if (TextUtils.equals(bottomNavItem.getTag().toString(), "main_radio_item_1")) {
                        Fragment fragment = ((EasyViewPagerFragmentAdapter) viewPager.getAdapter()).getItem(position);
                        if (fragment instanceof SwipeRefreshLayout.OnRefreshListener) {
                            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
                        }
                    }
                }
            }
        });

        // The channel is set only when EarthquakeUtil returns a non-empty value.
        String umengChannel = EarthquakeUtil.getUmengChannel(this);
        if (!TextUtils.isEmpty(umengChannel)) {
            UmengHelper.setChannel(this, umengChannel);
        }
        Shadow.sharedInstance().showWebView(this);
        Shadow.sharedInstance().showBanner(this);
    }

    @Override
    public boolean shouldConfirmExit() {
        // Always false, so the base activity is told that no exit confirmation is wanted.
        return false;
    }

    public void selectTab(int index) {
        // Index is a pager position, 0 to 3 in the order the tabs were created.
        viewPager.setCurrentItem(index);
    }
}
