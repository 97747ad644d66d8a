/*
 * Converts dp and sp to whole pixels with the display metrics of the context; sp also follows the
 * user's font scale. Math.round picks the nearest pixel, so 3 dp at density 1.5 is 4.5 and becomes
 * 5.
 */
package com.dalviria.easyandroid.util.res;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion to pixels.
 */
public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
