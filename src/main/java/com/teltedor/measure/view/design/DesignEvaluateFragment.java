/*
 * Page for scoring and commenting on a finished design. newInstance puts the design number in the
 * arguments, and initData reads it back. The title bar's right button sends the rating and text
 * through DesignEvaluateService, with a loading dialog shown during the request. On success the
 * page posts event 28 and pops itself.
 */
package com.teltedor.measure.view.design;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignEvaluateResp;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.teltedor.measure.widget.LoadingDialog;

/**
 * Evaluation of a finished design: a score of 1 to 5 and a comment. Once sent, event 28 tells the
 * design page that the design is evaluated, and this page closes.
 */
public class DesignEvaluateFragment extends BaseTitleFragment {

    private String designNo;
    private RatingBar scoreBar;
    private EditText contentInput;

    /**
     * The design number travels in the argument bundle, so it survives re-creation of the
     * fragment.
     */
    public static DesignEvaluateFragment newInstance(String designNo) {
        DesignEvaluateFragment fragment = new DesignEvaluateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("designNo", designNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_design_evaluate;
    }

    @Override
    protected void initViews() {
        super.initViews();
        scoreBar = (RatingBar) rootView.findViewById(R.id.rb_score);
        contentInput = (EditText) rootView.findViewById(R.id.et_evaluate_content);
        // The right title-bar button acts as submit. onClick still passes every click to the base
        // class first.
        rootView.findViewById(R.id.tv_right).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            designNo = getArguments().getString("designNo");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_right) {
            submitEvaluation();
        }
    }

    private void submitEvaluation() {
        DesignEvaluateResp.DesignEvaluateModel evaluation = new DesignEvaluateResp.DesignEvaluateModel();
        // The cast truncates: a rating of 3.5 becomes 3, and 0.5 becomes 0, which the check below
        // rejects.
        evaluation.score = (int) scoreBar.getRating();
        evaluation.content = contentInput.getText().toString();
        // A score below 1 means no star was chosen. The comment text may be empty.
        if (evaluation.score < 1) {
            showToast("请为设计打分");
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(_mActivity);
        dialog.show("提交中...");
        new DesignEvaluateService().submitEvaluation(designNo, evaluation, new DesignEvaluateService.DesignCallback() {
            @Override
            public void onSuccess(Object result) {
                // The dialog is dismissed on both paths before any toast appears.
                dialog.dismissLoading();
                showToast("评价成功");
                EventBus.post(28);
                pop();
            }

            @Override
            public void onFailure(Object error) {
                dialog.dismissLoading();
                // The error is cast to String, so the service must report failures as message text
                // or this cast throws.
                showToast((String) error);
            }
        });
    }

    @Override
    protected String getPageName() {
        return "DesignEvaluateFragment";
    }
}
