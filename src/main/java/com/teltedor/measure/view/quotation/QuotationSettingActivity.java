/*
 * Hosts QuotationCallback as the root fragment, in the same container layout as QuotationActivity
 * and with the same color passed to onResultCode.
 */
package com.teltedor.measure.view.quotation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.teltedor.measure.R;

/**
 * 报价模块Activity
 *
 */
public class QuotationSettingActivity extends BaseActivity {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);
        onResultCode(Color.parseColor("#40000000"));
        // Skipped on recreation so the restored root fragment is not added a second time.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.quotation_container, QuotationCallback.newInstance());
        }
    }
}
