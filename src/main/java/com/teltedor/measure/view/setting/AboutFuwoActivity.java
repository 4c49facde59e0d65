/*
 * Sets up a static screen with a fixed title and the version name from AppUtils, shown as "v"
 * followed by it.
 */
package com.teltedor.measure.view.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.util.AppUtils;

/**
 * 关于我们：应用名与版本
 */
public class AboutFuwoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, or findViewById finds no views.
        setContentView(R.layout.activity_about_fuwo);
        ((TextView) findViewById(R.id.tv_title)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("v" + AppUtils.getVersionName(this));
    }
}
