/*
 * Shows the panorama web page named by the "url" extra, with a back button that closes the
 * activity.
 */
package com.teltedor.measure.view.design;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltedor.measure.R;
import com.teltedor.measure.view.quotation.BaseActivity;

/**
 * Panorama viewer: the panorama page at the "url" extra, in a web view.
 */
public class PanoramaActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panorama);
        findViewById(R.id.iv_back).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.webview_panorama);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without the extra, nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
