/*
 * All state lives in one private SharedPreferences file. Coordinates are stored as the raw bits of
 * a double. Filters are stored as spinner positions and turned back into value or label strings
 * through parallel resource arrays, and any bad position becomes 0. The map buttons are built in
 * code and added to the caller's FrameLayout. The magnitude helpers split magnitude into four
 * bands with the same thresholds.
 */
package cn.drabevex.earthquake.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;

import com.amap.api.maps.AMap;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.dalviria.easyandroid.helper.system.ApplicationHelper;
import com.dalviria.easyandroid.util.res.DimenUtils;

import java.text.DecimalFormat;

/**
 * Helpers shared by the list, the map and the detail screens: the saved location, the three list
 * filters, the magnitude colours and the texts shown for an earthquake.
 */
public class EarthquakeUtil {
    /**
     * Location, address strings and filter positions all share this one file.
     */
    private static final String PREFS_NAME = "earthquake";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RANGEL = "rangel";
    private static final String KEY_MAGL = "magl";
    private static final String KEY_TIMEL = "timel";

    /**
     * Mean Earth radius, the scale factor in getDistance.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Turns on the map's my-location layer. Fixes, and the errors when there is no permission or
     * location is off, arrive at the listener.
     */
    public static void startLocation(Activity activity, AMap map, AMap.OnMyLocationChangeListener listener) {
        // The listener is registered before the layer is enabled, so it is in place for the first
        // fix.
        map.setOnMyLocationChangeListener(listener);
        map.setMyLocationEnabled(true);
    }

    /**
     * Writes only the address strings, under literal keys; the coordinates go through saveLatitude
     * and saveLongitude. apply() writes in the background.
     */
    public static void saveLocation(Context context, Inner_3dMap_location location) {
        getPreferences(context).edit()
                .putString("country", location.getCountry())
                .putString("province", location.getProvince())
                .putString("city", location.getCity())
                .putString("cityCode", location.getCityCode())
                .putString("district", location.getDistrict())
                .putString("street", location.getStreet())
                .putString("address", location.getAddress())
                .putString("adCode", location.getAdCode())
                .apply();
    }

    public static void saveLatitude(Context context, double latitude) {
        // SharedPreferences has no double type, and putFloat would drop precision. The 64-bit
        // pattern from doubleToLongBits round-trips exactly through longBitsToDouble in
        // getLatitude.
        getPreferences(context).edit().putLong(KEY_LATITUDE, Double.doubleToLongBits(latitude)).apply();
    }

    public static void saveLongitude(Context context, double longitude) {
        getPreferences(context).edit().putLong(KEY_LONGITUDE, Double.doubleToLongBits(longitude)).apply();
    }

    /**
     * 0 when nothing has been saved.
     */
    public static double getLatitude(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The contains check keeps the bit decoding away from a missing key. Note that a missing
        // value and a real 0.0 both come back as 0.
        return preferences.contains(KEY_LATITUDE) ? Double.longBitsToDouble(preferences.getLong(KEY_LATITUDE, 0)) : 0;
    }

    /**
     * 0 when nothing has been saved.
     */
    public static double getLongitude(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.contains(KEY_LONGITUDE) ? Double.longBitsToDouble(preferences.getLong(KEY_LONGITUDE, 0)) : 0;
    }

    /**
     * Adds a column of labelled buttons at the top right of the map layout, top to bottom:
     * locate, centre on the quake, filter, nearby. A null listener leaves its button out.
     */
    public static void addMapControls(AMap map, FrameLayout layout, View.OnClickListener locate, View.OnClickListener centreOnQuake, View.OnClickListener filter, View.OnClickListener nearby) {
        Context context = layout.getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column is anchored at the top end corner of the FrameLayout with 8dp margins on
        // every side.
        FrameLayout.LayoutParams columnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        int margin = DimenUtils.dpToPx(context, 8);
        columnParams.setMargins(margin, margin, margin, margin);
        layout.addView(column, columnParams);

        // The order of these calls is the order on screen. Buttons whose listener is null are
        // skipped, and the rest close up.
        addMapControl(column, R.string.map_control_locate, locate);
        addMapControl(column, R.string.map_control_centre, centreOnQuake);
        addMapControl(column, R.string.map_control_filter, filter);
        addMapControl(column, R.string.map_control_nearby, nearby);
    }

    private static void addMapControl(LinearLayout column, int textId, View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        Context context = column.getContext();
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextColor(ContextCompat.getColor(context, R.color.black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        // 44dp minimum in both directions; dpToPx converts to pixels for this screen's density.
        int size = DimenUtils.dpToPx(context, 44);
        button.setMinHeight(size);
        button.setMinWidth(size);
        int padding = DimenUtils.dpToPx(context, 10);
        button.setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.white));
        background.setStroke(DimenUtils.dpToPx(context, 1), ContextCompat.getColor(context, R.color.map_control_border));
        background.setCornerRadius(DimenUtils.dpToPx(context, 4));
        button.setBackground(background);
        button.setClickable(true);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only buttons after the first get the 8dp top gap, so a skipped button leaves no empty
        // space.
        if (column.getChildCount() > 0) {
            params.topMargin = DimenUtils.dpToPx(context, 8);
        }
        column.addView(button, params);
    }

    // ---- filters: the position in the text array is stored, the value array gives what is sent

    public static void setRangel(Context context, int position) {
        // Stores the spinner position, not the value. If the resource arrays are reordered, saved
        // positions will point at different entries.
        getPreferences(context).edit().putInt(KEY_RANGEL, position).apply();
    }

    public static void setMagl(Context context, int position) {
        getPreferences(context).edit().putInt(KEY_MAGL, position).apply();
    }

    public static void setTimel(Context context, int position) {
        getPreferences(context).edit().putInt(KEY_TIMEL, position).apply();
    }

    public static String getRangel(Context context) {
        // A saved position of 2 gives values[2]. When nothing is saved, getInt returns its default
        // 0, giving values[0].
        return getSavedValue(context, KEY_RANGEL, R.array.rangel_data_value);
    }

    public static String getMagl(Context context) {
        return getSavedValue(context, KEY_MAGL, R.array.magl_data_value);
    }

    public static String getTimel(Context context) {
        return getSavedValue(context, KEY_TIMEL, R.array.timel_data_value);
    }

    public static String getRangelText(Context context, int position) {
        return getText(context, R.array.rangel_data_text, position);
    }

    public static String getMaglText(Context context, int position) {
        return getText(context, R.array.magl_data_text, position);
    }

    public static String getTimelText(Context context, int position) {
        return getText(context, R.array.timel_data_text, position);
    }

    /**
     * Looks up the value's index in the value array, then reads the label at the same index in the
     * text array. A value at index 3 yields label 3; an unknown value yields label 0.
     */
    public static String getRangelText(Context context, String value) {
        return getText(context, R.array.rangel_data_text, getPosition(context, R.array.rangel_data_value, value));
    }

    public static String getMaglText(Context context, String value) {
        return getText(context, R.array.magl_data_text, getPosition(context, R.array.magl_data_value, value));
    }

    public static String getTimelText(Context context, String value) {
        return getText(context, R.array.timel_data_text, getPosition(context, R.array.timel_data_value, value));
    }

    /**
     * Position of the value in the value array, 0 (no limit) when it is null, empty or unknown.
     */
    static int getPosition(Context context, int valuesId, String value) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        String[] values = context.getResources().getStringArray(valuesId);
        // Linear scan; with duplicate values the first match wins.
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
                return i;
            }
        }
        return 0;
    }

    private static String getSavedValue(Context context, String key, int valuesId) {
        String[] values = context.getResources().getStringArray(valuesId);
        int position = getPreferences(context).getInt(key, 0);
        // Clamps negative and past-the-end positions: a saved 7 against a 5-entry array returns
        // values[0].
        return values[position >= 0 && position < values.length ? position : 0];
    }

    private static String getText(Context context, int textsId, int position) {
        String[] texts = context.getResources().getStringArray(textsId);
        return texts[position >= 0 && position < texts.length ? position : 0];
    }

    // ---- magnitude bands: below 3, below 5, below 7, 7 and above

    public static int getMagColor(Context context, double mag) {
        int colorId;
        // Each boundary belongs to the higher band: 2.9 gives colour 1, 3.0 gives colour 2, and
        // 7.0 gives colour 4. NaN fails every comparison and also lands in colour 4.
        if (mag < 3) {
            colorId = R.color.mag_color_1;
        } else if (mag < 5) {
            colorId = R.color.mag_color_2;
        } else if (mag < 7) {
            colorId = R.color.mag_color_3;
        } else {
            colorId = R.color.mag_color_4;
        }
        return ContextCompat.getColor(context, colorId);
    }

    public static int getMagBackgroundRes(Context context, double mag) {
        // Same thresholds as getMagColor; change the two together or text colour and badge will
        // disagree.
        if (mag < 3) {
            return R.drawable.mag_background_1;
        } else if (mag < 5) {
            return R.drawable.mag_background_2;
        } else if (mag < 7) {
            return R.drawable.mag_background_3;
        }
        return R.drawable.mag_background_4;
    }

    // ---- texts

    public static String getPlaceText(Context context, Earthquake earthquake) {
        // An empty place counts as unknown, the same as null.
        if (TextUtils.isEmpty(earthquake.getPlace())) {
            return context.getString(R.string.earthquake_place_unknown);
        }
        return earthquake.getPlace();
    }

    /**
     * For example "深度: 10公里".
     */
    public static String getDepthText(Context context, double km) {
        // The "0.#" pattern shows at most one decimal and drops a trailing zero: 10.0 gives "10"
        // and 33.56 gives "33.6".
        return context.getString(R.string.earthquake_depth) + ": " + new DecimalFormat("0.#").format(km) + context.getString(R.string.unit_km);
    }

    /**
     * Whole kilometres above 100, one decimal below: "距离: 236公里", "距离: 42.4公里".
     */
    public static String getDistanceText(Context context, double km) {
        // The switch is strictly above 100: exactly 100.0 prints "100.0", while 100.4 prints
        // "100".
        return context.getString(R.string.earthquake_distance) + ": " + new DecimalFormat(km > 100.0 ? "0" : "0.0").format(km) + context.getString(R.string.unit_km);
    }

    /**
     * Great-circle distance in kilometres between two points (haversine formula).
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        // Takes longitude before latitude for each point. For one degree of latitude along a
        // meridian, dPhi is 0.017453, a is about 7.615e-5, and the result is about 111.19 km.
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = Math.toRadians(lat2 - lat1);
        double dLambda = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        // For a between 0 and 1, atan2(√a, √(1−a)) is the central angle divided by two; it is
        // multiplied by 2 and the radius to give km.
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String getUmengChannel(Context context) {
        return ApplicationHelper.getMetaData(context, "UMENG_CHANNEL");
    }
}
