/*
 * Shows a list of service instructions fetched through DesignEvaluateService. Once the view
 * exists, the title bar is wired and the instructions are requested. On success every category
 * becomes a title row followed by one row per description line, all appended to
 * instructionContainer. An offline device, a failed request or an empty list shows the tv_fail
 * view instead. That view is also the retry button: tapping it reaches onClick, which starts the
 * same load again and reuses the service instance made on the first attempt.
 */
package com.teltedor.measure.view.design;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.view.quotation.BaseTitleFragment;

import java.util.ArrayList;

public class DesignInstructionFragment extends BaseTitleFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, kept so onViewCreated and initTitleBar can look up views after
     * onCreateView has returned.
     */
    private View rootView3;

    /**
     * Holds the tv_fail view and receives every generated row; it is assigned before the first
     * load because both the render path and the failure path use it.
     */
    private LinearLayout instructionContainer;

    private DesignEvaluateService designService;

    public static DesignInstructionFragment newInstance() {
        Bundle bundle = new Bundle();
        DesignInstructionFragment view = new DesignInstructionFragment();
        view.setArguments(bundle);
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView3 = inflater.inflate(R.layout.fragment_design_instruction, container, false);
        return rootView3;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar();

        instructionContainer = (LinearLayout) rootView3.findViewById(R.id.ll_instruction_content);

        // Runs only after instructionContainer is found, since showLoadFailed can be called at
        // once when the network is down.
        loadInstructiongetContext();
    }

    private void loadInstructiongetContext() {
        if (designService == null) {
            designService = new DesignEvaluateService();
        }

        // Offline, no request is sent and the failure view is shown straight away.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showLoadFailed();
            return;
        }

        designService.loadInstructions(new DesignEvaluateService.DesignCallback() {
            @Override
            public void onSuccess(Object data) {
                // A page left before the reply has no context to build its rows with.
                if (getContext() == null) {
                    return;
                }
                renderInstructions((ArrayList<DesignModel.DesignInstruction>) data);
            }

            @Override
            public void onFailure(Object error) {
                showLoadFailed();
            }
        });
    }

    /**
     * A null or empty list counts as a failure. Otherwise each instruction adds its title row and
     * then its lines, and a category with no lines still gets its title. For example, categories
     * with 2 and 0 lines add 3 rows.
     */
    private void renderInstructions(ArrayList<DesignModel.DesignInstruction> instructions) {
        if (instructions == null || instructions.size() == 0) {
            showLoadFailed();
            return;
        }

        instructionContainer.findViewById(R.id.tv_fail).setVisibility(View.GONE);

        for (int i = 0; i < instructions.size(); i ++) {
            addCategoryTitle(instructions.get(i).category);

            ArrayList<String> intro = instructions.get(i).desc;
            if (intro == null || intro.size() == 0) {
                continue;
            }

            for (int j = 0; j < intro.size(); j ++) {
                TextView introText = new TextView(getContext());
                // Four leading spaces indent each body line under its title.
                introText.setText("    " + intro.get(j));
                introText.setTextColor(Color.parseColor("#666666"));
                introText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 18 dp bottom gap is converted to pixels for the device density. Titles use
                // 12 dp, so the gap between body lines is wider than the gap between a title and
                // its first line.
                params.setMargins(0, 0, 0, AppUtils2.dpToPx(18f, getContext()));
                introText.setLayoutParams(params);

                instructionContainer.addView(introText);
            }
        }
    }

    private void addCategoryTitle(String title) {
        TextView titleText = new TextView(getContext());
        titleText.setText(title);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, AppUtils2.dpToPx(12f, getContext()));
        titleText.setLayoutParams(params);

        instructionContainer.addView(titleText);
    }

    /**
     * Making the failure view clickable turns it into a retry control, which onClick handles.
     */
    private void showLoadFailed() {
        instructionContainer.findViewById(R.id.tv_fail).setVisibility(View.VISIBLE);
        instructionContainer.findViewById(R.id.tv_fail).setOnClickListener(this);
    }

    private void initTitleBar() {
        rootView3.findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) rootView3.findViewById(R.id.tv_title)).setText("服务介绍");
    }

    @Override
    protected String getPageName() {
        return "DesignInstructionFragment";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            _mActivity.onBackPressed();
        } else if (id == R.id.tv_fail) {
            loadInstructiongetContext();
        }
    }

}
