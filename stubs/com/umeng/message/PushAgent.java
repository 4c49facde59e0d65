// Stand-in for Umeng push's com.umeng.message.PushAgent (Umeng push 6.0.1 on Maven Central lacks
// removeAlias). There is no push service here: alias changes are reported as failed, on the main
// looper as the service's answers would be.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Reports the app start to the push service, which is not reachable here. */
    public void onAppStart() {
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        fail("add", alias, type, callback);
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        fail("remove", alias, type, callback);
    }

    private void fail(final String action, final String alias, final String type,
            final UTrack.ICallBack callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(false, action + " alias " + type + ":" + alias
                        + " failed: no push service");
            }
        });
    }
}
