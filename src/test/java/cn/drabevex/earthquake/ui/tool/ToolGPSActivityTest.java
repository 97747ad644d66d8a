/*
 * Tests the GPS tool screen in two states. With the location permission granted, a fix from
 * TestSupport fills twelve labelled rows with position and address. Without the permission, and
 * with the GPS provider off, the screen first shows the denied message with a retry. Once
 * permission is granted it shows the provider-off message, which opens the location settings.
 */
package cn.drabevex.earthquake.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ToolGPSActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fixFillsPositionAndAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ToolGPSActivity activity = Robolectric.buildActivity(ToolGPSActivity.class).setup().get();
        // Before any fix, the loading layout holds only the locating text.
        assertEquals("[正在定位…]", TestSupport.texts(activity.findViewById(R.id.loading_layout)).toString());
        TestSupport.giveFix(30.6570, 104.0650);
        // The rows are found through the parent of the longitude view, so texts covers all twelve
        // rows together.
        final View rows = (View) activity.findViewById(R.id.tool_gps_lng).getParent();
        TestSupport.waitFor("address", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the count because the address rows arrive after the position rows;
                // twelve means both are filled.
                return TestSupport.texts(rows).size() == 12;
            }
        });
        // Values come from the fix given above, e.g. 104.0650 prints as 104.065°.
        assertEquals(Arrays.asList("经度: 104.065°", "纬度: 30.657°", "精度: 5.0米", "海拔: 500.0米", "方向: 0.0", "速度: 0.0", "国家: 中国",
                "省份: 四川省", "城市: 成都市", "区县: 锦江区", "乡镇街道: 春熙路街道", "地址: 天府广场附近"), TestSupport.texts(rows));
    }

    @Test
    public void deniedAsksAgainAndGpsOffOpensSettings() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<ToolGPSActivity> controller = Robolectric.buildActivity(ToolGPSActivity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());
        View error = controller.get().findViewById(R.id.loading_layout);
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        // the permission dialog pauses the screen, and the screen resumes after the answer
        controller.pause();
        // -1 is PackageManager.PERMISSION_DENIED, answering the one permission request that was
        // made.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        controller.resume();
        // Resuming after a denial must not ask again on its own, so the last request is still the
        // same object.
        assertSame(asked, activity.getLastRequestedPermission());
        assertEquals("[无法获取位置，定位权限已被拒绝，是否重新申请定位权限？]", TestSupport.texts(error).toString());
        error.performClick();
        // Tapping the message is what asks again, which produces a new request.
        assertNotSame(asked, activity.getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The pause and resume make the screen check again, now with the permission granted and
        // the provider still off.
        controller.pause().resume();
        assertEquals("[无法获取位置，定位服务未开启，是否前往设置开启定位？]", TestSupport.texts(error).toString());
        error.performClick();
        // The settings screen is started with startActivityForResult, so it is read from the
        // for-result queue.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, activity.getNextStartedActivityForResult().intent.getAction());
    }
}
