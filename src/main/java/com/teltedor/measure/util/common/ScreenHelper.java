/*
 * Two static helpers adjust an activity's window. One removes the title bar and makes the layout
 * resize when the soft keyboard opens; the other lets content draw under a transparent status bar.
 */
package com.teltedor.measure.util.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口设置：无标题栏的窗口与透明状态栏
 */
public class ScreenHelper {

    /** 无标题栏，键盘弹出时调整布局 */
    public static void setupWindow(Activity activity) {
        // requestWindowFeature must run before the activity sets its content view, or Android
        // throws, so setupWindow belongs early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** 内容延伸到状态栏下，状态栏透明 */
    public static void setupStatusBar(Activity activity) {
        // Below Lollipop nothing changes, since setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status flag would override the colour set below, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to apply at all.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lays content out beneath the status bar, and LAYOUT_STABLE keeps
            // the insets steady as bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
