/*
 * Hosts the quotation screens. It reads the quotation number and the deleteId list from the
 * launching intent, loads QuotationFragment with them as the root, and keeps the number available
 * through getQuotationNo.
 */
package com.teltedor.measure.view.quotation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.teltedor.measure.R;

import java.util.ArrayList;

/**
 * 报价模块Activity
 *
 */
public class QuotationActivity extends BaseActivity {

    private String quotationNo;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotation);
        onResultCode(Color.parseColor("#40000000"));
        ArrayList<String> deleteId = new ArrayList<>();
        if (getIntent() != null) {
            setQuotationNo(getIntent().getStringExtra("no"));
            // getStringArrayListExtra returns null when the extra is absent, which replaces the
            // empty list made above.
            deleteId = getIntent().getStringArrayListExtra("deleteId");
        }
        // Runs only on first creation; after recreation the fragment manager restores the existing
        // root fragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.quotation_container, QuotationFragment.newInstance(quotationNo, deleteId));
        }
    }

    public String getQuotationNo() {
        return quotationNo;
    }

    public void setQuotationNo(String quotationNo) {
        this.quotationNo = quotationNo;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }
}
