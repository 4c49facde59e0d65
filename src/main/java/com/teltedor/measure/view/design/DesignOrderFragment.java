/*
 * Shows one design order and drives its lifecycle. initData reads the sketch number, order and
 * demand from the arguments and draws them with showOrder; if the order has a number, it also
 * fetches a fresh copy. Every server action (query, submit, pay, cancel) goes through
 * orderCallback, which replaces designOrder and redraws. showOrder derives everything visible from
 * designOrder and demand, so the buttons on offer follow the order's progress and cost.
 */
package com.teltedor.measure.view.design;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.model.design.DesignOrderState;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.teltedor.measure.widget.LoadingDialog;
import com.teltedor.measure.widget.design.OrderDetailBottomView;
import com.teltedor.measure.widget.design.OrderStateView;

/**
 * A design order: its state, cost in coins and demand. An order without a number is the one the
 * demand just priced, to be submitted; a submitted order is loaded again from the server and, while
 * it is new ("0"), may be paid or cancelled.
 */
public class DesignOrderFragment extends BaseTitleFragment {

    /**
     * Passed as the house key to the query and submit calls.
     */
    private String sketchNo;
    private DesignModel.DesignOrder designOrder;
    /**
     * Held apart from designOrder.design_demand, so an order returned without a demand still shows
     * the last one known.
     */
    private DesignModel.DesignDemand demand;
    private DesignEvaluateService designService;

    private ViewGroup stateContainer;
    private TextView stateText;
    private TextView orderNoText;
    private TextView costText;
    private ViewGroup costDetail;
    private OrderDetailBottomView detailView;
    private View submitButton;
    private View payButton;
    private View cancelButton;
    private View designButton;

    public static DesignOrderFragment newInstance(String sketchNo, DesignModel.DesignOrder order, DesignModel.DesignDemand demand) {
        DesignOrderFragment fragment = new DesignOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sketch_no", sketchNo);
        bundle.putSerializable("order", order);
        bundle.putSerializable("demand", demand);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_design_order;
    }

    @Override
    protected void initViews() {
        super.initViews();
        stateContainer = (ViewGroup) rootView.findViewById(R.id.fl_order_state);
        stateText = (TextView) rootView.findViewById(R.id.tv_order_state);
        orderNoText = (TextView) rootView.findViewById(R.id.tv_order_no);
        costText = (TextView) rootView.findViewById(R.id.tv_order_cost);
        costDetail = (ViewGroup) rootView.findViewById(R.id.ll_cost_detail);
        detailView = (OrderDetailBottomView) rootView.findViewById(R.id.order_detail_view);
        submitButton = rootView.findViewById(R.id.tv_order_submit);
        payButton = rootView.findViewById(R.id.tv_order_pay);
        cancelButton = rootView.findViewById(R.id.tv_order_cancel);
        designButton = rootView.findViewById(R.id.tv_design);
        submitButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        designButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_instruction).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            sketchNo = bundle.getString("sketch_no");
            designOrder = (DesignModel.DesignOrder) bundle.getSerializable("order");
            demand = (DesignModel.DesignDemand) bundle.getSerializable("demand");
        }
        // With no order argument, an empty order is used, which showOrder treats as not yet
        // submitted.
        if (designOrder == null) {
            designOrder = new DesignModel.DesignOrder();
        }
        designService = new DesignEvaluateService();
        showOrder();
        // Only numbered orders are reloaded. The local copy is drawn first and replaced when the
        // query returns.
        if (!TextUtils.isEmpty(designOrder.order_no)) {
            loadOrder();
        }
    }

    private void loadOrder() {
        // No dialog and no done message, so the reload is silent unless it fails.
        designService.queryOrder(sketchNo, designOrder.order_no, orderCallback(null, null));
    }

    /**
     * The order a call gives back replaces the shown one; a failure is shown as a toast.
     */
    private DesignEvaluateService.DesignCallback orderCallback(final LoadingDialog dialog, final String done) {
        return new DesignEvaluateService.DesignCallback() {
            @Override
            public void onSuccess(Object result) {
                if (dialog != null) dialog.dismissLoading();
                // A null result keeps the current order on screen but still shows the done toast.
                if (result != null) {
                    designOrder = (DesignModel.DesignOrder) result;
                    // A returned order without a demand keeps the demand already held.
                    if (designOrder.design_demand != null) demand = designOrder.design_demand;
                    showOrder();
                }
                if (done != null) showToast(done);
            }

            @Override
            public void onFailure(Object error) {
                if (dialog != null) dialog.dismissLoading();
                showToast((String) error);
            }
        };
    }

    private void showOrder() {
        if (demand == null) {
            demand = designOrder.design_demand;
        }
        // An order counts as submitted once it has a number. This flag picks the state label, the
        // order-number line and the submit button.
        boolean submitted = !TextUtils.isEmpty(designOrder.order_no);
        String progress = designOrder.order_progress;

        // The container is cleared on each redraw, so repeated calls never stack state bars.
        stateContainer.removeAllViews();
        if (submitted && demand != null) {
            // OrderStateView drops the payment step when it is first filled, so each state gets a
            // new one.
            if (designOrder.design_demand == null) {
                // The state bar reads the demand from the order, so the held demand is copied in
                // when the server left it out.
                designOrder.design_demand = demand;
            }
            OrderStateView stateView = (OrderStateView) LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_order_state_bar, stateContainer, false);
            stateContainer.addView(stateView);
            stateView.setData(designOrder);
        }
        // stateLabel can be null for an unknown progress value, and is then shown as empty text.
        String label = new DesignOrderState(progress).stateLabel;
        stateText.setText(submitted ? (label != null ? label : "") : "待提交");
        orderNoText.setVisibility(submitted ? View.VISIBLE : View.GONE);
        orderNoText.setText("订单编号：" + designOrder.order_no);

        // Missing coin info counts as a cost of 0, which also hides the pay button.
        int cost = designOrder.fcoin != null ? designOrder.fcoin.cost_total : 0;
        costText.setText("费用：" + cost + "户币");
        costDetail.removeAllViews();
        if (designOrder.fcoin != null && designOrder.fcoin.detail != null) {
            for (DesignModel.CoinDetail detail : designOrder.fcoin.detail) {
                TextView row = new TextView(getContext());
                // Rows reuse the state text's left and bottom padding, so they line up under it.
                row.setPadding(stateText.getPaddingLeft(), 0, 0, stateText.getPaddingBottom());
                row.setText(detail.title + "  " + detail.fcost + "户币");
                costDetail.addView(row);
            }
        }
        detailView.setDesignDemand(demand);

        submitButton.setVisibility(submitted ? View.GONE : View.VISIBLE);
        // Pay needs a new order with something to pay, e.g. ORDERED and a cost of 120. Cancel
        // needs only ORDERED.
        payButton.setVisibility(DesignOrderState.ORDERED.equals(progress) && cost > 0 ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(DesignOrderState.ORDERED.equals(progress) ? View.VISIBLE : View.GONE);
        // The design button appears only once a design number exists, because its click passes
        // that number on.
        designButton.setVisibility(designOrder.design != null && !TextUtils.isEmpty(designOrder.design.design_no) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_order_submit) {
            // Without a demand there is nothing to order, so the tap is ignored.
            if (demand == null) return;
            LoadingDialog dialog = new LoadingDialog(_mActivity);
            dialog.show("提交中...");
            // The returned order carries a number, so the redraw switches to the submitted view.
            designService.submitOrder(sketchNo, demand.demand_no, orderCallback(dialog, "订单已提交"));
        } else if (id == R.id.tv_order_pay) {
            LoadingDialog dialog = new LoadingDialog(_mActivity);
            dialog.show("支付中...");
            designService.payOrder(designOrder.order_no, orderCallback(dialog, "支付成功"));
        } else if (id == R.id.tv_order_cancel) {
            LoadingDialog dialog = new LoadingDialog(_mActivity);
            dialog.show("取消中...");
            designService.cancelOrder(designOrder.order_no, orderCallback(dialog, "订单已取消"));
        } else if (id == R.id.tv_instruction) {
            start(DesignInstructionFragment.newInstance());
        } else if (id == R.id.tv_design) {
            // designOrder.design is non-null here because the button is visible only in that case.
            start(DesignPicFragment.newInstanceWithOrder(designOrder.design.design_no, sketchNo, designOrder.order_no));
        }
    }

    @Override
    protected String getPageName() {
        return "DesignOrderFragment";
    }
}
