// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage: holds the image to share and
// the context it came from.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Context context;
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }

    public Context getContext() {
        return context;
    }
}
