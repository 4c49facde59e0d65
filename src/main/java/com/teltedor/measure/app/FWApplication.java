package com.teltedor.measure.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.view.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object: one instance per process, reached through getInstance(). It keeps the
 * open activities, from their onCreate to their onDestroy, so that exitApp() can close them all.
 * onCreate stays light: Robolectric creates it for every test.
 */
public class FWApplication extends Application {
    private static FWApplication instance;
    private final List<Activity> activities = new ArrayList<>();
    /** The plan being sketched or shown; null when no house is open. */
    private DrawModel drawModel;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BleController.getInstance(this).init();
    }

    public static FWApplication getInstance() {
        return instance;
    }

    public DrawModel getDrawModel() {
        return drawModel;
    }

    public void setDrawModel(DrawModel drawModel) {
        this.drawModel = drawModel;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every activity that registered itself, newest first. */
    public void exitApp() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * The server no longer accepts the session (code "11111"): the user is logged out and the
     * stored session cookie is dropped so that the next request starts a new one; the screens that
     * need a login close and LoginActivity opens.
     */
    public void forceLogout(Context context) {
        new UserManager(context).logout();
        PreferenceStore.getInstance().putString("JSESSIONID", "");
        for (Activity activity : activities) {
            if (!(activity instanceof BaseActivity) || ((BaseActivity) activity).isLoginRequired()) {
                activity.finish();
            }
        }
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
