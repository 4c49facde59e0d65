/*
 * Base activity offering toast and log helpers. On each creation it sets up the window and status
 * bar, registers itself with the application's activity list and notifies the push agent. It
 * reports resume and pause to StatService and unregisters itself in onDestroy.
 */
package com.teltedor.measure.view.quotation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.service.user.RewardManager;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.common.ScreenHelper;
import com.umeng.message.PushAgent;

public class BaseActivity extends me.yokeyword.fragmentation.SupportActivity {
    public void logMessage(String msg, String val) {
        Logger.e(msg, val);
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Subclasses can override shouldCheckUpdate to return false and keep the default window
        // and status bar.
        if (shouldCheckUpdate()) {
            ScreenHelper.setupWindow(this);
            ScreenHelper.setupStatusBar(this);
        }
        FWApplication.getInstance().addActivity(this);
        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    @Override
    protected void onDestroy() {
        // Paired with addActivity in onCreate so the application's list drops this activity when
        // it is destroyed.
        FWApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected boolean shouldCheckUpdate() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void sendToService(int reward) {
        RewardManager.grantReward(getApplicationContext(), reward);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onResultCode(int res) {
    }

    /**
     * Shows the fragment over the one on top; back returns to that one.
     */
    public void showFragment(me.yokeyword.fragmentation.SupportFragment fragment) {
        getTopFragment().start(fragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The library's own pre-touch hook (obfuscated y()) has no counterpart in the stand-in.
        return super.dispatchTouchEvent(ev);
    }
}
