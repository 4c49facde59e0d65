// Stand-in for Baidu mobstat's com.baidu.mobstat.StatService. The served
// com.baidu.mobstat:mtj-sdk:4.0.7.6 does not load under Robolectric (its Java 7 class files lack
// stack map frames: VerifyError). No analytics service here: activity and page visits go to the
// log, each end with the time since its start.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> starts = new HashMap<>();

    public static void onResume(Activity activity) {
        begin(activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        end(activity.getClass().getName());
    }

    public static void onPageStart(Context context, String page) {
        begin(page);
    }

    public static void onPageEnd(Context context, String page) {
        end(page);
    }

    private static synchronized void begin(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
        Log.d(TAG, "start " + name);
    }

    private static synchronized void end(String name) {
        Long start = starts.remove(name);
        Log.d(TAG, "end " + name
                + (start != null ? " after " + (SystemClock.elapsedRealtime() - start) + " ms" : ""));
    }
}
