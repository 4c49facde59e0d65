/*
 * Shows a remote help page inside a WebView, reusing the common CAD layout and filling its stub
 * with the illustration layout. JavaScript is turned on for that page. The cache mode lets a page
 * that was loaded once be shown again from cache before the network is tried.
 */
package com.teltedor.measure.view.cad;

import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltedor.measure.R;
import com.teltedor.measure.view.quotation.BaseTitleFragment;

public class CadIllustrationFragment extends BaseTitleFragment implements View.OnClickListener {

    private WebView webView;

    public static CadIllustrationFragment newInstance() {
        return new CadIllustrationFragment();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.cad_content_stub);
        stub.setLayoutResource(R.layout.layout_cad_illustration);
        stub.inflate();
        setTitle("如何下载CAD文件");
        webView = (WebView) rootView.findViewById(R.id.webview_cad_illustration);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cached content is used whenever it is present, even if stale, and the network is used
        // only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("http://cad.vendor.example/measure/open/cad/explain/");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cad;
    }

    @Override
    protected String getPageName() {
        return "CADInfoPreviewFragment";
    }

}
