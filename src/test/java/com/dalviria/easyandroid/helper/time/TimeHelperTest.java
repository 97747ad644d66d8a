/*
 * Builds times a given number of seconds before now and checks TimeHelper's relative label on each
 * side of the minute, hour and day boundaries. It also checks that text which is not a date gives
 * an empty label.
 */
package com.dalviria.easyandroid.helper.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeHelperTest {
    @Test
    public void relativeTimeBoundaries() {
        // Each age lies 10 seconds from a boundary. For example, 3590 s is 59 min 50 s and expects
        // 59分钟前, while 3610 s expects 1小时前. The time format keeps only whole seconds and the run
        // takes time, so the margin keeps each case on its side.
        long[] ago = {50, 70, 3590, 3610, 86390, 86410, 3 * 86400 + 10};
        String[] want = {"刚刚", "1分钟前", "59分钟前", "1小时前", "23小时前", "1天前", "3天前"};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = 0; i < ago.length; i++) {
            String time = format.format(new Date(System.currentTimeMillis() - ago[i] * 1000));
            assertEquals(want[i], TimeHelper.getRelativeTime(RuntimeEnvironment.getApplication(), time));
        }
        assertEquals("", TimeHelper.getRelativeTime(RuntimeEnvironment.getApplication(), "昨天"));
    }
}
