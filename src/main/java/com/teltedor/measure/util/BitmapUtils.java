/*
 * Decodes a resource's raw stream into a 16-bit RGB_565 bitmap and closes the stream even when
 * decoding throws. The class also holds one eagerly made instance, but the loader is static and
 * needs none.
 */
package com.teltedor.measure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Bitmap loading. */
public class BitmapUtils {
    private static final BitmapUtils instance = new BitmapUtils();

    private BitmapUtils() {
    }

    public static BitmapUtils getInstance() {
        return instance;
    }

    /** Decodes a drawable's raw bytes as RGB_565 (2 bytes a pixel), which suits full-screen images. */
    public static Bitmap loadRawBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream in = context.getResources().openRawResource(resId);
        try {
            // decodeStream gives null for data it cannot decode. RGB_565 has no alpha, so
            // transparent areas come out opaque.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
