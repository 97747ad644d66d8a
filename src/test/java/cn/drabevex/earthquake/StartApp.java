/*
 * Launches the app the way the launcher would under Robolectric. It first starts the stub server
 * and gives the device a GPS fix, from the lat and lng system properties or their defaults. It
 * then follows the splash screen to the activity it starts, and waits until the home list has rows
 * on screen. Finally it prints the tabs, title, filter tips and first rows, and saves a PNG of the
 * whole window.
 */
package cn.drabevex.earthquake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: the host's part of launching the app as a phone would. Run with
 * mvn test -Dtest=StartApp [-Dlat=30.6570 -Dlng=104.0650]; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // An unparsable property value throws NumberFormatException before anything is started.
        double lat = Double.parseDouble(System.getProperty("lat", "30.6570"));
        double lng = Double.parseDouble(System.getProperty("lng", "104.0650"));
        // Server and fix come before the launch, so the first request and the first location
        // lookup both find them.
        TestSupport.startServer();
        TestSupport.giveFix(lat, lng);

        // the launcher activity, as the manifest declares it
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the manifest through the package manager; setup() runs
        // it through create, start and resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launcher: " + splash.getClass().getName());
        Intent next = null;
        // Each step advances the simulated main-looper clock by one second, not wall time. The
        // splash therefore gets up to 20 simulated seconds, and the loop stops as soon as it
        // starts an activity.
        for (int i = 0; i < 20 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash screen started nothing");
        }
        // The started intent is passed on, so the next activity receives the extras the splash put
        // in it.
        final Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("splash finished: " + splash.isFinishing() + ", now " + main.getClass().getName());

        final RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        TestSupport.waitFor("the home list", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts are needed: the adapter can report items before the RecyclerView has
                // laid out any child rows.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        View root = main.getWindow().getDecorView();
        System.out.println("tabs: " + TestSupport.texts(main.findViewById(R.id.main_bottomnavbar)));
        System.out.println("title: " + TestSupport.texts(main.findViewById(R.id.titlebar)));
        System.out.println("filter tips: " + TestSupport.texts(main.findViewById(R.id.home_filter_tips)) + " " + TestSupport.texts(main.findViewById(R.id.home_filter_tips_time)));
        System.out.println("rows: " + list.getAdapter().getItemCount());
        for (int i = 0; i < Math.min(5, list.getChildCount()); i++) {
            System.out.println("  " + TestSupport.texts(list.getChildAt(i)));
        }
        // Math.max guards against a zero size, because Bitmap.createBitmap rejects widths or
        // heights below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/screen-main.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved: " + png.getAbsolutePath());
    }
}
