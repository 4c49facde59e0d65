/*
 * Shows the quotation explanation page: a titled screen whose WebView loads a fixed page with
 * JavaScript enabled.
 */
package com.teltedor.measure.view.quotation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltedor.measure.R;

/**
 * 报价说明界面
 */
public class QuotationExplainFragment extends BaseTitleFragment {
    public static QuotationExplainFragment newInstance() {

        return new QuotationExplainFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quotation_explain,container,false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        View back = view.findViewById(R.id.iv_back);
        // The fragment itself is passed as the click listener, so it must be a
        // View.OnClickListener through BaseTitleFragment.
        back.setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("报价说明");

        WebView webView = (WebView) view.findViewById(R.id.webContent);
        webView.getSettings().setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if stale; the network is used only when
        // nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Loaded again each time the view is created.
        webView.loadUrl("http://docs.example/measure/open/quote/explain/");
    }

    @Override
    protected String getPageName() {
        return "QuotationExplainFragment";
    }
}
