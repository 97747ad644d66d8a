/*
 * Checks EarthquakeUtil against the app's resources under Robolectric. It covers the stored filter
 * values and their labels, the colour and background of each magnitude band, the distance
 * calculation, and the depth, distance and place texts.
 */
package cn.drabevex.earthquake.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;

import com.dalviria.easyandroid.helper.json.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeUtilTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void filterValuesAndLabels() {
        // Before any setter has run, all three getters give empty strings, so their concatenation
        // is empty.
        assertEquals("", EarthquakeUtil.getRangel(c) + EarthquakeUtil.getMagl(c) + EarthquakeUtil.getTimel(c));
        EarthquakeUtil.setRangel(c, 2);
        EarthquakeUtil.setMagl(c, 4);
        EarthquakeUtil.setTimel(c, 1);
        // The setters take option indexes, and the getters return the stored values: range index 2
        // gives "300", magnitude index 4 gives "6.0" and time index 1 gives "1".
        assertEquals("300 6.0 1", EarthquakeUtil.getRangel(c) + " " + EarthquakeUtil.getMagl(c) + " " + EarthquakeUtil.getTimel(c));
        assertEquals("300公里以内 6.0级以上 1天以内", EarthquakeUtil.getRangelText(c, 2) + " " + EarthquakeUtil.getMaglText(c, 4) + " " + EarthquakeUtil.getTimelText(c, 1));
        // The label methods also accept the stored value strings, not only indexes.
        assertEquals("1000公里以内 4.0级以上 30天以内", EarthquakeUtil.getRangelText(c, "1000") + " " + EarthquakeUtil.getMaglText(c, "4.0") + " " + EarthquakeUtil.getTimelText(c, "30"));
        // A null range, the magnitude string "4.5" and the time index 9 are each expected to give
        // the 不限 label.
        assertEquals("不限 不限 不限", EarthquakeUtil.getRangelText(c, (String) null) + " " + EarthquakeUtil.getMaglText(c, "4.5") + " " + EarthquakeUtil.getTimelText(c, 9));
    }

    @Test
    public void magnitudeBandsAtBoundaries() {
        // Magnitudes come in pairs, the lowest and highest of each band, so i / 2 picks the band.
        // For example, 2.99 at i=1 expects colour 1, 3 at i=2 expects colour 2, and 7 and 9.5 both
        // expect band 4.
        double[] mags = {0, 2.99, 3, 4.99, 5, 6.99, 7, 9.5};
        int[] colours = {R.color.mag_color_1, R.color.mag_color_2, R.color.mag_color_3, R.color.mag_color_4};
        int[] backgrounds = {R.drawable.mag_background_1, R.drawable.mag_background_2, R.drawable.mag_background_3, R.drawable.mag_background_4};
        for (int i = 0; i < mags.length; i++) {
            assertEquals(c.getColor(colours[i / 2]), EarthquakeUtil.getMagColor(c, mags[i]));
            assertEquals(backgrounds[i / 2], EarthquakeUtil.getMagBackgroundRes(c, mags[i]));
        }
    }

    @Test
    public void distanceAndTexts() {
        // The delta of 5 accepts any result from 1062 to 1072.
        assertEquals(1067, EarthquakeUtil.getDistance(116.4074, 39.9042, 121.4737, 31.2304), 5);
        assertEquals("深度: 10公里", EarthquakeUtil.getDepthText(c, 10));
        // A depth of 8.46 is expected rounded to one decimal.
        assertEquals("深度: 8.5公里", EarthquakeUtil.getDepthText(c, 8.46));
        // The expected texts give 235.6 no decimals but give 100 and 42.37 one decimal each.
        assertEquals("距离: 236公里", EarthquakeUtil.getDistanceText(c, 235.6));
        assertEquals("距离: 100.0公里", EarthquakeUtil.getDistanceText(c, 100));
        assertEquals("距离: 42.4公里", EarthquakeUtil.getDistanceText(c, 42.37));
        // An earthquake parsed from JSON with only an id has no place, and the text falls back to
        // 未知地点.
        assertEquals("未知地点", EarthquakeUtil.getPlaceText(c, GsonHelper.fromJson("{id:'1'}", Earthquake.class)));
    }
}
