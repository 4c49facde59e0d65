/*
 * Shows a web page whose url and title arrive as intent extras, with a share action for some
 * callers. onCreate first checks the url and, for links containing taobao, opens them outside this
 * screen and finishes. It then builds the layout, adds a share button when the from extra is vr or
 * problem, and configures the WebView. Loading happens in onResume through loadContent, which
 * rereads the extras, checks the network, and either loads the page or shows the error view.
 * onNewIntent stores the new intent so the next onResume loads it.
 */
package com.teltedor.measure.view.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.NetworkUtil;

/**
 * 显示网页页面内容
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    // 链接地址
    public final static String KEY_URL = "url";
    // 标题
    public final static String KEY_TITLE = "title";
    // 来源界面
    public final static String KEY_FROM = "from";
    // 网页内容显示控件
    private WebView webView;

    // 标题与链接地址
    private String title, url;

    // 左上角返回上一页按钮和标题
    private ImageView backButton;
    private TextView titleView;

    /**
     * Puts only the title and url extras, so pages opened through here never get the share button,
     * which depends on KEY_FROM.
     */
    public static void start(Activity context, String content, String title) {
        Intent intent = new Intent(context, NoticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, content);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果是淘宝链接，则跳转淘宝
        Bundle bundle = getIntent().getExtras();
        // The extras are read without a null check here, so the activity must be started with
        // extras; loadContent does check the same bundle.
        url = bundle.getString(KEY_URL);
        String from = bundle.getString(KEY_FROM);//来自哪个界面
        if (!TextUtils.isEmpty(url) && url.contains("taobao")) {
            // If openTaobaoDetail returns false, openUrl is tried instead; in both cases finish is
            // requested.
            if (!IdGenerator.openTaobaoDetail(NoticeActivity.this, url)) {
                IdGenerator.openUrl(NoticeActivity.this, url);
            }
            finish();
        }


        // VR页面与问题反馈页面显示分享按钮
        setContentView(R.layout.activity_notice);
        if (from != null && from.equals("vr")) {
            ImageView shareBtn = (ImageView) findViewById(R.id.iv_right);
            shareBtn.setImageResource(R.drawable.icon_fenxiang2);
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String vrUrl = url;
                    share(vrUrl);
                }
            });
        } else if (from != null && from.equals("problem")) {
            TextView shareBtn = (TextView) findViewById(R.id.tv_right);
            shareBtn.setText("分享");
            shareBtn.setTextColor(getResources().getColor(R.color.area_light_green));
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title here is the one loadContent sets in onResume, which runs before
                    // the button can be tapped; it is null if no title extra was passed.
                    String vrUrl = "【" + title + "】" + url;
                    share(vrUrl);
                }
            });
        }

        setStatusBarColor(Color.parseColor("#40000000"));
        // 加载UI组件
        initViews();

        // 初始化WebView
        initWebView();
    }

    private void share(String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    private void loadContent() {
        // 解析传入参数
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Every key is read as a string, but only url and title are kept, so after onNewIntent
            // both come from the latest intent.
            for (String key : bundle.keySet()) {
                String val = bundle.getString(key);
                if (KEY_URL.equals(key)) {
                    url = val;
                } else if (KEY_TITLE.equals(key)) {
                    title = val;
                }
            }
        }
        // 验证网络情况
        if (!NetworkUtil.isNetworkAvailable(NoticeActivity.this)) {
            showToast("当前无可用网络!");
            showError();
            return;
        }
        findViewById(R.id.tv_error).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // 设置公告内容
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation whose url contains error/500 is stopped, and the error view is
                // shown instead.
                if (!TextUtils.isEmpty(url) && url.contains("error/500")) {
                    showError();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // 在WebView中获取HTTP请求的错误提示调用
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // 在WebView中获取SSL请求的错误提示调用
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时取消加载
                handler.cancel();
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            showError();
        }

        // A missing or empty title shows the unknown label.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("未知");
        } else {
            titleView.setText(title);
        }
    }

    private void showError() {
        findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Has to run before loadContent uses webView; onCreate calls it, and the first loadContent
     * comes later from onResume.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView_notice_content);
        // 启用JavaScript支持
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 自适应屏幕
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // 设置能够解析Https协议中Http网络图片
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//混合模式
        }

        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        webSettings.setBlockNetworkImage(false);
    }

    private void initViews() {
        // 左上角为返回上一级页面按钮
        backButton = (ImageView) findViewById(R.id.iv_back);
        // 标题
        titleView = (TextView) findViewById(R.id.tv_title);

        // 设置事件
        backButton.setOnClickListener(this);
    }

    /**
     * OnClick
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回上一页
            case R.id.iv_back:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 返回上一页
     */
    private void goBack() {
        finish();
    }

    // 物理按键返回
    @Override
    public void onBackPressed() {
        // The back key closes the screen directly and does not step back through the WebView's
        // history.
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the loadContent in the following onResume reads the new
        // url and title.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // JavaScript is turned off before destroy, and the null check covers the paths where
            // initWebView never ran.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.destroy();
        }
    }
}
