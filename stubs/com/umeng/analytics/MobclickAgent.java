// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent. The served
// com.umeng.umsdk:common:9.8.9 does not load under Robolectric (its Java 7 class files lack stack
// map frames: VerifyError). No analytics service here: pages and events go to the log, a page end
// with the time since its start.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
        Log.d(TAG, "page start " + page);
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        Log.d(TAG, "page end " + page
                + (start != null ? " after " + (SystemClock.elapsedRealtime() - start) + " ms" : ""));
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
