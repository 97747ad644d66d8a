/*
 * Loads an image into an ImageView through a chain of with, load and into. For an http or https
 * path, a shared two-thread pool downloads and decodes the image, and a main-thread Handler posts
 * it to the view. Any other path is decoded from a file on the calling thread. A failed load
 * leaves the view as it was.
 */
package com.dalviria.easyandroid.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalviria.easyandroid.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image into an ImageView: an http(s) URL is downloaded on a background thread, anything
 * else is read as a file path. Nothing is set when loading fails.
 */
public class ImageLoader {

    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Shared by every loader, so no more than two downloads run at a time and the rest wait in the
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Views may only be touched on the main thread, so bitmaps decoded on the pool are handed back
     * through this handler.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Set by load; into reads it, so load has to be called first.
     */
    private String path;

    /**
     * A loader for one image; the context names the caller, the loader needs nothing from it.
     */
    public static ImageLoader with(Context context) {
        // Each call gives a new loader, so paths set on different loaders never mix.
        return new ImageLoader();
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public void into(final ImageView imageView) {
        // The background task uses this copy, so a later load on the same loader cannot change a
        // download already in progress.
        final String source = path;
        if (imageView == null || TextUtils.isEmpty(source)) {
            return;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(source);
                    if (bitmap == null) {
                        return;
                    }
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        } else {
            // Decodes on the calling thread, so a large file can stall the UI; null from the
            // decoder leaves the view untouched.
            Bitmap bitmap = BitmapFactory.decodeFile(source);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            // Any status outside 200..299 gives null with nothing logged; only an IOException is
            // logged.
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            ErrorLogger.log(e, "cannot load image " + url);
            return null;
        } finally {
            // Runs on every return path, including the non-2xx one and after a decode.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
