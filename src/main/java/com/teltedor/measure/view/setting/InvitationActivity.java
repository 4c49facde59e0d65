/*
 * Loads an invite page in a WebView; the address is AppConfig.BASE_URL_OPEN followed by
 * AppConfig.URL_FRIEND_INVITE, formatted with the user id and device token that UserManager holds.
 */
package com.teltedor.measure.view.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.service.user.UserManager;

/**
 * 邀请同行：friend/invite/ 的邀请页（当前用户与设备）
 */
public class InvitationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        ((TextView) findViewById(R.id.tv_title)).setText("邀请同行");
        UserManager userManager = new UserManager(this);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // String.format fills the pattern's placeholders in order, user id first and device token
        // second; the result is appended to the base address.
        webView.loadUrl(AppConfig.BASE_URL_OPEN + String.format(AppConfig.URL_FRIEND_INVITE,
                userManager.getUserId(), userManager.getDeviceToken()));
    }
}
