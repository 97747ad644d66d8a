package com.dalviria.easyandroid.util.umeng;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.ErrorLogger;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares an image through Android's share sheet.
 */
public class UmengShareUtils {

    /**
     * Writes the image as a PNG to cacheDir/share/ and offers it to the apps that take image/png,
     * through the app's FileProvider (authority packageName.fileprovider). The listener is not
     * used by the share sheet and may be null.
     */
    public static void share(Activity activity, UMImage image, Object listener) {
        Bitmap bitmap = image != null ? image.asBitmap() : null;
        if (activity == null || bitmap == null) {
            return;
        }
        File dir = new File(activity.getCacheDir(), "share");
        File file = new File(dir, "share.png");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ErrorLogger.log(e, "cannot write share image");
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.easy_share_title)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e, "no share sheet");
        }
    }
}
