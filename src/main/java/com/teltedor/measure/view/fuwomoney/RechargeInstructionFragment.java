/*
 * Shows recharge instructions fetched from the server as a vertical list of text rows, each with
 * the circle_gray_drawable on its left. loadInstructions asks FcoinApi for a list of strings. A
 * non-empty list hides the failure view and appends one TextView per string to listContainer. A
 * failed or empty fetch shows the failure view and makes it a retry button through onClick. The
 * FcoinApi is created on the first load.
 */
package com.teltedor.measure.view.fuwomoney;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.service.fcoin.FcoinApi;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.view.quotation.BaseTitleFragment;

import java.util.ArrayList;
import java.util.List;

public class RechargeInstructionFragment extends BaseTitleFragment implements View.OnClickListener {

    private View rootView7;
    private LinearLayout listContainer;
    private List<String> instructions = new ArrayList<>();
    private FcoinApi fcoinService;

    public static RechargeInstructionFragment newInstance() {
        Bundle args = new Bundle();
        RechargeInstructionFragment fragment = new RechargeInstructionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView7 = inflater.inflate(R.layout.fragment_recharge_instruction, container, false);
        return rootView7;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void clearInstructions() {

    }

    /**
     * Creates fcoinService on first use, then sends a failure to showLoadFailed and data to
     * showInstructions, which also treats an empty list as a failure.
     */
    private void loadInstructions() {
        if (fcoinService == null) {
            fcoinService = new FcoinApi(getContext());
        }
        fcoinService.fetchInstructions(new DesignEvaluateService.DesignCallback<String, List<String>>() {
            @Override
            public void onFailure(String msg) {
                showLoadFailed();
            }

            @Override
            public void onSuccess(List<String> data) {
                showInstructions(data);
            }
        });
    }

    private void showInstructions(List<String> data) {
        // Null and empty both count as failure, so a successful reply with zero rows shows the
        // retry view instead of an empty list.
        if (data == null || data.size() == 0) {
            showLoadFailed();
        } else {
            View fetchFail = listContainer.findViewById(R.id.tv_fail);
            fetchFail.setVisibility(View.GONE);
            // Each string becomes one row added after the existing children of listContainer;
            // nothing here removes earlier rows.
            for (int i = 0; i < data.size(); i++) {
                TextView item = new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // A 20dp bottom margin spaces the rows, and dpToPx converts it for the device
                // density.
                params.setMargins(0, 0, 0, AppUtils2.dpToPx(20, getContext()));
                item.setLayoutParams(params);
                item.setText(data.get(i));
                item.setTextColor(Color.parseColor(""));
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                Drawable drawable = getResources().getDrawable(R.drawable.circle_gray_drawable);
                // setCompoundDrawables draws nothing until bounds are set, so the bounds take the
                // drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                item.setCompoundDrawables(drawable, null, null, null);
                // Sets a 10dp gap between the bullet drawable and the text.
                item.setCompoundDrawablePadding(AppUtils2.dpToPx(10, getContext()));
                listContainer.addView(item);
            }
        }
    }

    /**
     * Reveals the tv_fail view inside listContainer and makes it clickable; tapping it calls
     * loadInstructions again through onClick.
     */
    private void showLoadFailed() {
        View fetchFail = listContainer.findViewById(R.id.tv_fail);
        fetchFail.setVisibility(View.VISIBLE);
        fetchFail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fail:
                loadInstructions();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "RechargeInstructionFragment";
    }
}
