package com.dalviria.easyandroid.helper.file;

import android.content.Context;

import com.dalviria.easyandroid.util.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files in assets/.
 */
public class AssetHelper {

    /**
     * The asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String readString(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return readString(in);
        } catch (IOException e) {
            ErrorLogger.log(e, "cannot read asset " + name);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The rest of the stream as UTF-8 text. The stream is left open.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
