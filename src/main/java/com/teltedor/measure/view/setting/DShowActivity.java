/*
 * Opens a fixed address in a WebView on this page under the title VR设计, with JavaScript enabled;
 * nothing else is done with the page.
 */
package com.teltedor.measure.view.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;

/**
 * VR设计：在页面内打开 VR 设计体验（首页 VR 入口的默认地址）
 */
public class DShowActivity extends BaseActivity {

    private static final String VR_URL = "http://m.vrdesign.example/vr/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        ((TextView) findViewById(R.id.tv_title)).setText("VR设计");
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(VR_URL);
    }
}
