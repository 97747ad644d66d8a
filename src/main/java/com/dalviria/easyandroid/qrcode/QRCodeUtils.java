/*
 * Makes QR code bitmaps: ZXing encodes the content into a borderless matrix with one cell per
 * module, and createQRCodeBitmap scales that matrix into a square pixel array framed by a white
 * margin. Encoding failures are logged through ErrorLogger and give null instead of an exception.
 */
package com.dalviria.easyandroid.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalviria.easyandroid.util.ErrorLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code bitmaps.
 */
public class QRCodeUtils {

    /**
     * A width x width bitmap: white background, a quiet zone of margin pixels and the code's dark
     * modules in color. The logo is not drawn (pass ""). Null when the content cannot be encoded.
     */
    public static Bitmap createQRCodeBitmap(Context context, String logo, String content, int width, int margin, int color) {
        // The code fills the inner square left after a margin on each side; for example, width 200
        // and margin 10 leave 180, and a margin of 100 or more leaves nothing to draw.
        int inner = width - 2 * margin;
        if (content == null || content.length() == 0 || inner <= 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // With no border from ZXing, the margin argument alone sets the quiet zone.
            hints.put(EncodeHintType.MARGIN, 0);
            // A requested size of 0 by 0 makes ZXing return the matrix at one cell per module,
            // which the loop below scales.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            ErrorLogger.log(e, "cannot encode QR code");
            return null;
        }
        // The matrix is square, so its width is the module count on both axes.
        int modules = matrix.getWidth();
        int[] pixels = new int[width * width];
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = Color.WHITE;
                int innerX = x - margin;
                int innerY = y - margin;
                // Nearest-neighbour sampling with integer division: with 25 modules in 180 pixels,
                // pixel 179 maps to 179 * 25 / 180 = 24, the last module, and modules differ in
                // size by at most a pixel.
                if (innerX >= 0 && innerX < inner && innerY >= 0 && innerY < inner
                        && matrix.get(innerX * modules / inner, innerY * modules / inner)) {
                    pixel = color;
                }
                pixels[y * width + x] = pixel;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, width);
        return bitmap;
    }
}
