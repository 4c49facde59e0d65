/*
 * Gives every screen its shared behaviour. Each activity is added to the application's list in
 * onCreate and removed in onDestroy. It gets a translucent status bar, a back button that closes
 * it, and a left-edge swipe that also closes it, and it drops touches once it is finishing.
 * Subclasses change these by overriding the boolean hooks. For Bluetooth, requestBlePermission
 * calls connectBle at once, or after the location permission is granted through
 * onRequestPermissionsResult. Toasts, a loading dialog made on first use, reward reporting and
 * event posting are shared helpers.
 */
package com.teltedor.measure.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.service.user.RewardManager;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 所有页面的基类：登记到应用、状态栏、标题栏返回键、右滑返回、提示与加载框、蓝牙与存储权限
 */
public abstract class BaseActivity extends SupportActivity {
    /**
     * Request code for the location request made for Bluetooth; onRequestPermissionsResult
     * connects only for this code.
     */
    private static final int REQUEST_BLE = 1001;

    /** Reports the screen's events (login, ...) to the statistics. */
    protected EventTracker statisticsAgent;
    /**
     * Created by the first showLoading and reused afterwards; null until then.
     */
    private LoadingDialog loadingDialog;
    /**
     * X where the current touch went down at the left edge, or -1 when the touch did not start
     * there or a swipe has just closed the screen.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps the application's list to live screens,
        // which exitApp and forceLogout walk.
        FWApplication.getInstance().addActivity(this);
        statisticsAgent = EventTracker.getInstance(this);
        if (hasDefaultStatusBar()) {
            setTranslucentStatus();
        }
    }

    @Override
    protected void onDestroy() {
        FWApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        // Runs after setContentView, so the layout's back button exists by now; layouts without
        // iv_back are left alone.
        super.onContentChanged();
        View back = findViewById(R.id.iv_back);
        if (hasDefaultTitleBar() && back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** A screen that needs a logged-in user; the session-expired logout closes these. */
    protected boolean isLoginRequired() {
        return true;
    }

    protected boolean hasDefaultStatusBar() {
        return true;
    }

    protected boolean hasDefaultTitleBar() {
        return true;
    }

    /** A swipe from the left edge over a third of the width closes the screen. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /** Touches are dropped once the screen is closing. */
    protected boolean isBlockingEnabled() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finishing screen consumes every touch, so taps during the closing animation reach no
        // view.
        if (isBlockingEnabled() && isFinishing()) {
            return true;
        }
        if (isSwipeBackEnabled()) {
            int width = getWindow().getDecorView().getWidth();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a press within the left twentieth counts. On a 1080 px window it must start
                // under 54 px, and the release must land more than 360 px to its right.
                swipeStartX = ev.getX() < width / 20f ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > width / 3f) {
                // Reset so the next gesture must start at the edge again.
                swipeStartX = -1;
                finish();
                // The closing release is consumed and not passed on to the views.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showToast(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    public void showToast(String content, int duration) {
        Toast.makeText(this, content, duration).show();
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void setStatusBarColor(int color) {
        // The translucent flag set in onCreate must be cleared, and the window must draw the bar
        // background, for the colour to show.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    public void showLoading(String message) {
        // One dialog per screen, made on first use.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(message);
    }

    public void hideLoading() {
        // Does nothing when no dialog was ever shown.
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    protected void setResultCode(int resultCode) {
        setResult(resultCode);
    }

    /** Reports a rewarded action (RewardManager.REWARD_*); the server's reward shows as a toast. */
    protected void notifyService(int reward) {
        RewardManager.grantReward(getApplicationContext(), reward);
    }

    protected void postEvent(int code) {
        EventBus.post(code);
    }

    /** Whether Bluetooth LE needs the location permission asked at run time on this screen. */
    protected boolean needsRuntimePermission() {
        return false;
    }

    /** Connects the rangefinder; called once Bluetooth may be used. */
    protected void connectBle() {
    }

    protected void requestBlePermission() {
        // Without the runtime hook the connection starts at once; with it, a missing location
        // permission moves connectBle to onRequestPermissionsResult.
        if (needsRuntimePermission() && !request(REQUEST_BLE, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        connectBle();
    }

    /** Asks for the storage permissions not granted yet, under requestCode. */
    protected void requestPermission(int requestCode) {
        request(requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** True when all are granted already; otherwise asks for the missing ones. */
    private boolean request(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Below API 23 permissions are granted at install time, so true comes back even with
        // entries in missing; otherwise only the ungranted permissions are asked for.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult under requestCode; false tells
        // the caller to wait for it.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since the Bluetooth request asks for one permission; a
        // denial leaves the rangefinder unconnected.
        if (requestCode == REQUEST_BLE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connectBle();
        }
    }
}
