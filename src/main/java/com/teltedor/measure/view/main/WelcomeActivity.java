/*
 * Routes app start. While the first_flag preference, which defaults to true, is set, it opens
 * LeadFirstActivity and finishes without a layout. Otherwise it shows a splash image, reads the
 * login state once, and after one second opens HomeActivityN if logged in or LoginActivity if not,
 * then finishes.
 */
package com.teltedor.measure.view.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.BitmapUtils;
import com.teltedor.measure.view.user.LoginActivity;

/**
 * WelcomeActivity : 欢迎页
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Holds the result of UserManager.isLoggedIn, read before the delay starts.
     */
    private boolean isMember = false;
    private boolean isFirstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 若为第一次启动则进入引导页
        isFirstLaunch = AppUtils2.getBoolean(this, "first_flag", true);

        if (!isFirstLaunch) {
            // The layout is set only for the splash path, because checkFirstLaunch looks up
            // imv_splash only there.
            setContentView(R.layout.activity_splash);
        }
        checkFirstLaunch();
    }

    /**
     * 检测是否初次使用、并进入相应的页面
     */
    public void checkFirstLaunch() {
        if (!isFirstLaunch) {
            setStatusBarColor(Color.parseColor("#03C778"));
            ImageView imvSplash = (ImageView) this.findViewById(R.id.imv_splash);
            imvSplash.setImageBitmap(BitmapUtils.loadRawBitmap(getApplicationContext(), R.drawable.pic_launch));
            isMember = new UserManager(WelcomeActivity.this).isLoggedIn();
            // Posts goHomeOrLogin back to this thread's looper after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHomeOrLogin();
                }
            }, 1000);
        } else {
            Intent intent = new Intent(WelcomeActivity.this, LeadFirstActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void goHomeOrLogin() {
        if (isMember) {
            Intent intent = new Intent(WelcomeActivity.this, HomeActivityN.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is turned off for this screen.
        return false;
    }
}
