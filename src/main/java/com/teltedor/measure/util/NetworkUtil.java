/*
 * Asks the connectivity service for the active network and answers whether it is connected,
 * whether it is Wi-Fi and what its type name is. It also gives screen size, dimension conversion,
 * the device's Android ID, its ABIs and the SDK level. The network name is cached in a static
 * field: the first getNetworkName call reads it, and later calls return the stored value until
 * refresh reads it again through the application object.
 */
package com.teltedor.measure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import com.teltedor.measure.app.FWApplication;

/** Network state, screen size and device facts. */
public class NetworkUtil {
    private static String networkName;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service this gives null, which every caller treats as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be active but not yet connected, for example while connecting, so both are
        // checked.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Re-reads the name of the active network (see getNetworkName). */
    public static void refresh() {
        networkName = readNetworkName(FWApplication.getInstance());
    }

    /** The type name of the active network ("WIFI", "MOBILE", ...), "" when offline. */
    public static String getNetworkName(Context context) {
        if (networkName == null) {
            // The context is used only when nothing is cached. An offline read stores "", which is
            // not null, so it stays until refresh.
            networkName = readNetworkName(context);
        }
        return networkName;
    }

    private static String readNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int applyDimension(Context context, int unit, int value) {
        // The result is cut toward zero, not rounded: 10 dp at density 2.625 is 26.25, giving 26.
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
