/*
 * Turns a compass azimuth in degrees into text made of the whole-degree value, a degree sign and
 * the name of the nearest of eight compass points. The constructor fills a static name array
 * shared by every instance, so one instance must be built before formatAzimuth is used.
 * formatAzimuth truncates the angle, finds the nearest boundary with a binary search, and uses
 * that index to pick a name.
 */
package cn.drabevex.earthquake.ui.tool;

import android.content.Context;

import cn.drabevex.earthquake.R;

public class CompassDirectionFormatter {
    /**
     * Nine boundaries 45 degrees apart. Index i pairs with DIRECTION_NAMES[i], and 360 pairs with
     * north again, so angles near 360 read as north.
     */
    private static final int[] DEGREE_BOUNDARIES = {0,45,90,135,180,225,270,315,360};
    /**
     * Filled by the first constructor call and reused as-is by all later instances.
     */
    private static String[] DIRECTION_NAMES = null;

    public CompassDirectionFormatter(Context context) {
        loadDirectionNames(context);
    }

    public String formatAzimuth(float azimuth) {
        // The cast truncates toward zero, so 44.9 becomes 44. That is 44 away from 0 and 1 away
        // from 45, so it resolves to northeast.
        int degrees = (int) azimuth;
        int degreeIndex = findDegreeIndex(degrees);
        StringBuilder sb = new StringBuilder();
        sb.append(degrees).append("\u00b0 ").append(DIRECTION_NAMES[degreeIndex]);
        return sb.toString();
    }

    private void loadDirectionNames(Context context) {
        if (DIRECTION_NAMES == null) {
            DIRECTION_NAMES = new String[]{context.getString(R.string.tool_compass_sotw_north),
                    context.getString(R.string.tool_compass_sotw_northeast),
                    context.getString(R.string.tool_compass_sotw_east),
                    context.getString(R.string.tool_compass_sotw_southeast),
                    context.getString(R.string.tool_compass_sotw_south),
                    context.getString(R.string.tool_compass_sotw_southwest),
                    context.getString(R.string.tool_compass_sotw_west),
                    context.getString(R.string.tool_compass_sotw_northwest),
                    context.getString(R.string.tool_compass_sotw_north)};
        }
    }

    // Binary search for the boundary nearest to the given degrees
    private static int findDegreeIndex(int degrees) {
        // Trace for 100: mid 4 (180) lowers high to 4. Then mid 2 (90) finds 100 below 135, and
        // closerBoundary(2, 3, 100) compares 10 with 35 and returns 2 (east).
        int low = 0;
        int high = DEGREE_BOUNDARIES.length;
        int mid = 0;
        while (low < high) {
            mid = (low + high) / 2;
            if (degrees < DEGREE_BOUNDARIES[mid]) {
                // The value lies strictly between two boundaries, so the nearer of the two
                // decides.
                if (mid > 0 && degrees > DEGREE_BOUNDARIES[mid - 1]) {
                    return closerBoundary(mid - 1, mid, degrees);
                }
                high = mid;
            } else if (mid < DEGREE_BOUNDARIES.length - 1 && degrees < DEGREE_BOUNDARIES[mid + 1]) {
                return closerBoundary(mid, mid + 1, degrees);
            } else {
                low = mid + 1;
            }
        }
        // Reached only when no pair brackets the value. For 360 and above the search ends with mid
        // 8, and below 0 it ends with mid 0; both are north.
        return mid;
    }

    private static int closerBoundary(int index1, int index2, int degree) {
        // For example, 23 gives 23 >= 22 and picks index 1 (northeast), while 22 gives 22 < 23 and
        // keeps index 0 (north).
        if (degree - DEGREE_BOUNDARIES[index1] >= DEGREE_BOUNDARIES[index2] - degree) {
            return index2;
        }
        return index1;
    }
}
