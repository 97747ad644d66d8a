/*
 * Sends EarthquakeApi requests to the stub server and checks the parsed EasyListResult answers.
 * The first test covers filtering, distance, ordering and a detail lookup; the second covers the
 * city calls, including deleting the same city twice.
 */
package cn.drabevex.earthquake.ui;

import static org.junit.Assert.*;

import android.content.Context;

import cn.drabevex.earthquake.TestSupport;
import cn.drabevex.earthquake.util.EarthquakeUtil;

import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.*;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts the server (a no-op after the first time) and subscribes with only an onNext
     * consumer. It pumps the main looper until the first answer arrives and returns it. An error
     * emission adds nothing, so it surfaces as waitFor's ten-second timeout.
     */
    private static <T> EasyListResult<T> call(EasyHttpPost request, Class<T> type) {
        TestSupport.startServer();
        final List<EasyListResult<T>> answers = new ArrayList<EasyListResult<T>>();
        request.observeToEasyList(type).subscribe(new Consumer<EasyListResult<T>>() {
            @Override
            public void accept(EasyListResult<T> answer) {
                answers.add(answer);
            }
        });
        TestSupport.waitFor("answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        return answers.get(0);
    }

    @Test
    public void listWithFiltersAndLocationThenDetail() {
        // The assertions below tie "500" to the maximum distance and "3.0" to the minimum
        // magnitude. The two coordinates match those passed to getDistance, and exactly 5 items
        // are expected.
        EasyListResult<Earthquake> list = call(EarthquakeApi.getEarthquakeList(context, "", "500", "3.0", "30", "104.065", "30.657", 5, 1), Earthquake.class);
        assertEquals(0, list.code);
        assertEquals(5, list.data.size());
        // Seeding with "9" lets the first time string pass; each later time must compare less than
        // or equal to the one before, meaning newest first by string order.
        String previous = "9";
        for (Earthquake quake : list.data) {
            assertTrue(quake.getMag() >= 3 && quake.getDistance() <= 500);
            // The server's distance must agree with the local computation, taking longitude first,
            // to within 0.1.
            assertEquals(EarthquakeUtil.getDistance(104.065, 30.657, quake.getLng(), quake.getLat()), quake.getDistance(), 0.1);
            assertTrue(quake.getTime().compareTo(previous) <= 0);
            previous = quake.getTime();
        }
        Earthquake first = list.data.get(0);
        // Looking up the first quake by its id must return the same place.
        assertEquals(first.getPlace(), call(EarthquakeApi.getEarthquakeDetail(context, first.getId(), ""), Earthquake.class).data.get(0).getPlace());
    }

    @Test
    public void encryptedCityCalls() {
        assertEquals("成都", call(EarthquakeApi.updateUserCity(context, "中国", "四川", "成都"), JsonObject.class).data.get(0).get("city").getAsString());
        JsonObject city = call(EarthquakeApi.addFollowCity(context, "中国", "四川", "雅安"), JsonObject.class).data.get(0);
        assertEquals("雅安", city.get("city").getAsString());
        // contains relies on JsonObject equality, which compares members, so the listed city must
        // match the added one field for field.
        assertTrue(call(EarthquakeApi.getFollowCityList(context, 100, 1), JsonObject.class).data.contains(city));
        int id = city.get("id").getAsInt();
        assertEquals(0, call(EarthquakeApi.deleteFollowCity(context, id), JsonObject.class).code);
        EasyListResult<JsonObject> again = call(EarthquakeApi.deleteFollowCity(context, id), JsonObject.class);
        // Deleting an id a second time must fail, with a nonzero code and a non-empty message.
        assertNotEquals(0, again.code);
        assertFalse(again.message.isEmpty());
    }
}
