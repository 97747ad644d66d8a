package com.dalviria.easyandroid.util.res;

import android.content.Context;

/**
 * Resource ids by name.
 */
public class ResourceUtils {

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
