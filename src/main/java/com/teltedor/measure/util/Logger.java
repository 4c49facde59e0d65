package com.teltedor.measure.util;

import android.util.Log;

/** Logging through android.util.Log: e for errors, d for the rest. */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
