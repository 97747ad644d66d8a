package com.dalviria.easyandroid.helper.time;

import android.content.Context;

import com.dalviria.easyandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps and relative times.
 */
public class TimeHelper {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time (default time zone) was: 刚刚, N分钟前, N小时前 or
     * N天前. Empty for a time that cannot be read.
     */
    public static String getRelativeTime(Context context, String time) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            return "";
        }
        long diff = currentUtc() - date.getTime();
        if (diff < MINUTE) {
            return context.getString(R.string.easy_time_just_now);
        } else if (diff < HOUR) {
            return context.getString(R.string.easy_time_minutes_ago, (int) (diff / MINUTE));
        } else if (diff < DAY) {
            return context.getString(R.string.easy_time_hours_ago, (int) (diff / HOUR));
        } else {
            return context.getString(R.string.easy_time_days_ago, (int) (diff / DAY));
        }
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long currentUtc() {
        return System.currentTimeMillis();
    }
}
