/*
 * Reads this app's version name and code, compares dotted version strings, checks which activity
 * is on top, and draws a view into an ARGB_8888 bitmap. The bitmap is then either written as a
 * JPEG under the folder from FileUtils.getStorageDir or inserted into the media store. Both
 * picture methods share drawView and recycle the bitmap themselves, so it is never handed out. The
 * version getters return "" and 0 when the package lookup fails.
 */
package com.teltedor.measure.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** App version, foreground check and view pictures. */
public class AppUtils {

    /**
     * Looks up this app's own package with no extra flags and gives null when
     * NameNotFoundException is thrown; both version getters turn that null into a default.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Compares dotted version names part by part as numbers: 1 when a is newer, -1 when older,
     * 0 when equal.
     */
    public static int compareVersions(String a, String b) {
        // Every character but digits and dots is removed before splitting, so "2.1-beta" reads as
        // 2.1. Parts missing on the shorter side, or empty after stripping, count as 0. Example:
        // "1.10" against "1.9" gives 10 > 9 at the second part, so 1; "1.0" against "1" gives 0.
        String[] pa = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] pb = b.replaceAll("[^0-9.]", "").split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int x = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** True when the top activity of this app's task is the named class. */
    public static boolean isActivityOnTop(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the single most recent task only. The top activity's full class name is
        // compared, so className must be fully qualified.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    private static Bitmap drawView(View view) {
        // Each side is at least 1 px because createBitmap throws for a zero size, which a view has
        // before layout; such a view gives a 1×1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes a JPEG of the view to img/name in the app's storage folder. */
    public static void captureView(View view, String name) {
        // The name is used as given under img/, and mkdirs on the parent creates that folder on
        // first use. An existing file of the same name is overwritten.
        File file = new File(FileUtils.getStorageDir(view.getContext()), "img/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = drawView(view);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Quality 90 of 100. The stream is closed in its own finally even if compress
                // throws, and the outer finally recycles the bitmap on every path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.e("AppUtils", "captureView: " + e);
        } finally {
            bitmap.recycle();
        }
    }

    /** Adds a picture of the view to the photo album. */
    public static void saveViewToAlbum(View view, String title, String description) {
        Bitmap bitmap = drawView(view);
        // insertImage writes the bitmap out before it returns, which is why the bitmap can be
        // recycled on the next line; the returned URI is not kept.
        MediaStore.Images.Media.insertImage(view.getContext().getContentResolver(), bitmap, title, description);
        bitmap.recycle();
    }
}
