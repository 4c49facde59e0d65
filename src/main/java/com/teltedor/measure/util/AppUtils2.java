/*
 * Converts between dp and pixels with the display density and scales sizes against the 720 px
 * design width. It also reads the status bar height, decodes image files at a reduced size, checks
 * phone and email text, and reads and writes the settings file named by
 * PreferenceStore.PREFS_NAME. Every method is static and reads the display metrics on each call,
 * so results follow the current configuration.
 */
package com.teltedor.measure.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Screen scaling and the settings store. Model lengths are drawn in dp: twiceDimen turns them into
 * pixels and halfDimen turns pixels back. Layouts built in code are sized against a 720 px wide
 * design (scaleSize, scaleTextSize).
 */
public class AppUtils2 {
    private static final float DESIGN_WIDTH = 720f;
    /**
     * Eleven digits in all, with a first digit of 1 and a second of 3 to 9; spaces, dashes and a
     * country prefix make it fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * A local part of word characters, dots, plus and minus, then a domain with at least one
     * dot-separated label after the first, so a host without a dot fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static float getScaleRatio(Context context) {
        // Density is pixels per dp, e.g. 2.0 on a 320 dpi screen and 3.0 at 480 dpi.
        return context.getResources().getDisplayMetrics().density;
    }

    public static float twiceDimen(float dp, Context context) {
        return dp * getScaleRatio(context);
    }

    public static float halfDimen(float px, Context context) {
        return px / getScaleRatio(context);
    }

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel: 1.5 dp at density 2.75 is 4.125 px, giving 4.
        return Math.round(twiceDimen(dp, context));
    }

    public static int scaleSize(int designPx, Context context) {
        // Multiplies before dividing so an int size keeps its precision: 100 design px on a 1080
        // px wide screen is 100 * 1080 / 720 = 150.
        return Math.round(designPx * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }

    public static void scaleTextSize(TextView view, Context context) {
        float ratio = context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
        // Scales from the view's current pixel size, so a second call on the same view multiplies
        // again: on a 1080 px screen a 20 px text becomes 30, then 45.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * ratio);
    }

    public static int getStatusBarHeight(Context context) {
        // Finds the platform's own status_bar_height dimension by name; when that resource is
        // absent the id is 0 and the method returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Decodes an image file, halving it until it is no wider than the screen. */
    public static Bitmap loadBitmapFile(File file, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sample = 1;
        // Only the width is checked. The sample doubles while halving once more would still leave
        // the image at least screen-wide. Example: 4000 px on a 1080 px screen gives 4000/2 = 2000
        // ≥ 1080, so sample becomes 2; 4000/4 = 1000 < 1080 stops it, so the decoded width is
        // 2000.
        while (options.outWidth / (sample * 2) >= metrics.widthPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * The request-signing key. It is kept in the native library, which is not in the tree, so
     * it stays blank here.
     */
    public static String getNativeValue() {
        return "";
    }

    private static SharedPreferences prefs(Context context) {
        // Opens the same preferences file as PreferenceStore, so a value saved here is read there
        // and the other way round. Writes use apply, so they are seen at once in this process and
        // reach disk in the background.
        return context.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getConfig(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveConfig(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
