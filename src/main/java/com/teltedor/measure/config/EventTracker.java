/*
 * Sends analytics events through MobclickAgent, and only for event ids switched on in a
 * configuration string read once from the UM_STATE_EVENT resource. A single process-wide instance
 * is created lazily, and trackEvent looks up each id's flag in that string before sending.
 */
package com.teltedor.measure.config;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.measure.R;
import com.teltedor.measure.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class EventTracker {
    private static final String TAG = "b";
    //事件是否有效
    private boolean enabled = true;
    private String eventConfig;
    private Context context;
    private static EventTracker instance;

    public static class EventIds {
        public static String LOGIN_EVENT = "login";
    }

    private EventTracker(Context context) {
        this.context = context.getApplicationContext();
        if (TextUtils.isEmpty(eventConfig)) {
            eventConfig = this.context.getResources().getString(R.string.UM_STATE_EVENT);
        }
    }

    /**
     * The context is used only on the first call, which builds the instance. Later calls return
     * that instance and ignore their argument.
     */
    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker(context);
                }
            }
        }
        return instance;
    }

    public void trackEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        if (!enabled) {
            return;
        }
        String flag = parseEventFlag(eventId);
        if (flag != null && flag.endsWith("1")) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    /**
     * The flag runs from the first occurrence of the id up to the next dash. With a configuration
     * string "login1-share0-", the id "login" gives index 0 and posLine 6, so the method returns
     * "login1". That ends in 1, so the event is sent. If no dash follows, or the id is absent, the
     * result is null and nothing is sent.
     */
    private String parseEventFlag(String eventId) {
        int index = eventConfig.indexOf(eventId);
        if (index >= 0) {
            String substring = eventConfig.substring(index);
            int posLine = substring.indexOf("-");
            if (posLine > 0) {
                return substring.substring(0, posLine);
            }

        } else {
            Logger.d(TAG, eventId + "事件还未进行配置");
        }
        return null;
    }

    public void trackEventWithParams(String eventId, Map<String, String> params) {

    }
}
