/*
 * Lets the user top up a coin balance by entering an amount and choosing WeChat or Alipay. It
 * creates an order on the server through FcoinApi, then hands the returned payment data to the
 * matching SDK. Both pay paths validate the amount, show a loading dialog and store the returned
 * order number in orderNo. queryOrderStatus later sends orderNo to the server to confirm the
 * payment and refresh the host activity's balance. Alipay results come back from a background
 * thread through payHandler, while WeChat completion arrives as event 32 on EventBus and leads to
 * a query only when wechatPaying is set. The exited flag, set on back press, makes the
 * order-submission callbacks skip their work.
 */
package com.teltedor.measure.view.fuwomoney;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.teltedor.measure.R;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.fuwomoney.FcoinModel;
import com.teltedor.measure.model.fuwomoney.PayResult;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.service.fcoin.FcoinApi;
import com.teltedor.measure.service.integrate.IntegrateApi;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.EventBus.Event;
import com.teltedor.measure.util.EventBus.EventListener;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.teltedor.measure.widget.LoadingDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class RechargeFragment extends BaseTitleFragment implements View.OnClickListener, EventListener {

    /**
     * Identifies the Alipay result message that the pay thread posts to payHandler.
     */
    private static final int MSG_PAY_RESULT = 2;

    private View rootView6;
    private EditText rechargeNumber;
    private LinearLayout weixinPayLayout, aliPayLayout;
    private IWXAPI wxApi;
    private LoadingDialog loadingDialog;
    private FcoinApi fcoinService;
    /**
     * Set when a WeChat order is created and cleared when an Alipay payment starts, so
     * checkPayResult queries on event 32 only after a WeChat order.
     */
    private boolean wechatPaying = false;
    /**
     * Order number from the latest successful submitOrder response; queryOrderStatus sends it, so
     * it must be set before any query.
     */
    private String orderNo;
    /**
     * Becomes true once back is pressed; the submitOrder callbacks check it so a late reply does
     * not toast or touch the dialog after leaving.
     */
    private boolean exited = false;

    public static RechargeFragment newInstance() {
        Bundle args = new Bundle();
        RechargeFragment fragment = new RechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is kept in rootView6 because onViewCreated and initTitleBar look up children
        // through it rather than through the view parameter.
        rootView6 = inflater.inflate(R.layout.fragment_recharge, container, false);
        return rootView6;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rechargeNumber = (EditText) rootView6.findViewById(R.id.edt_recharge_number);
        weixinPayLayout = (LinearLayout) rootView6.findViewById(R.id.ll_pay_weixin);
        aliPayLayout = (LinearLayout) rootView6.findViewById(R.id.ll_pay_ali);
        weixinPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        initWxApi();
        fcoinService = new FcoinApi(getActivity());
        // Event 32 is turned into checkPayResult by onEvent; this registration is paired with the
        // unregister in onDestroyView.
        EventBus.register(32, this);
    }

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), null);
        // The app must be registered with the WeChat API before IntegrateApi.sendWxPayRequest can
        // use wxApi.
        wxApi.registerApp("");
    }

    /**
     * Makes the title bar's right-hand text visible and clickable; onClick routes a tap on it to
     * RechargeInstructionFragment.
     */
    private void initTitleBar() {
        TextView titleText = (TextView) rootView6.findViewById(R.id.tv_title);
        titleText.setText("");

        TextView recharge = (TextView) rootView6.findViewById(R.id.tv_right);
        recharge.setVisibility(View.VISIBLE);
        recharge.setText("");
        recharge.setTextColor(Color.parseColor(""));
        recharge.setClickable(true);
        recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two pay layouts and the title bar's right text share this listener, and the view id
        // picks the action.
        switch (v.getId()) {
            case R.id.tv_right:
                start(RechargeInstructionFragment.newInstance());
                break;
            case R.id.ll_pay_weixin:
                payWechat();
                break;
            case R.id.ll_pay_ali:
                payAlipay();
                break;
            default:
                break;
        }
    }


    /**
     * Submits a WeChat order (method "0") for the entered amount, parses the response's
     * order_wechat JSON into an OrderWechat and passes it with wxApi to
     * IntegrateApi.sendWxPayRequest; the payment's outcome is checked later through event 32.
     */
    private void payWechat() {
        if (validateAmount()) {
            String count = rechargeNumber.getText().toString();
            FcoinModel.FcoinOrderRequest request = new FcoinModel.FcoinOrderRequest();
            request.method = "0";
            // Parsing and re-stringifying normalizes the amount, for example "007" becomes "7";
            // validateAmount has already rejected empty and non-positive input.
            request.count = "" + Long.parseLong(count);
            // A new dialog is made per request and kept in the field, which the callbacks below
            // dismiss.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show("");
            fcoinService.submitOrder(request, new DesignEvaluateService.DesignCallback<String, FcoinModel.FcoinRechargeResp>() {
                @Override
                public void onFailure(String msg) {
                    if (!exited) {
                        showToast(msg);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(FcoinModel.FcoinRechargeResp resp) {
                    if (!exited) {
                        // Set only once the order exists, so the next event 32 finds an orderNo
                        // for checkPayResult to query.
                        wechatPaying = true;
                        orderNo = resp.order_no;
                        String wxPayInfo = resp.order_wechat;
                        Gson gson = new Gson();
                        // order_wechat arrives as a JSON string inside the response, and the
                        // TypeToken gives Gson the target type.
                        FcoinModel.OrderWechat wxPay = gson.fromJson(wxPayInfo, new TypeToken<FcoinModel.OrderWechat>() {
                        }.getType());
                        loadingDialog.dismiss();
                        IntegrateApi.sendWxPayRequest(wxApi, wxPay);
                    }
                }
            });
        }
    }

    /**
     * Follows the same order flow with method "1", but passes the response's order_alipay string
     * to startAlipayPay; that result returns through payHandler rather than event 32.
     */
    private void payAlipay() {
        if (validateAmount()) {
            // Cleared before the order is submitted, so an event 32 during an Alipay payment does
            // not start a query in checkPayResult.
            wechatPaying = false;
            String count = rechargeNumber.getText().toString();
            FcoinModel.FcoinOrderRequest request = new FcoinModel.FcoinOrderRequest();
            request.method = "1";
            request.count = "" + Long.parseLong(count);
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show("");
            fcoinService.submitOrder(request, new DesignEvaluateService.DesignCallback<String, FcoinModel.FcoinRechargeResp>() {
                @Override
                public void onFailure(String msg) {
                    if (!exited) {
                        showToast(msg);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(FcoinModel.FcoinRechargeResp resp) {
                    if (!exited) {
                        orderNo = resp.order_no;
                        loadingDialog.dismiss();
                        startAlipayPay(resp.order_alipay);
                    }
                }
            });
        }
    }

    /**
     * Runs PayTask.payV2 on a new thread because it blocks until the Alipay flow ends, then posts
     * the result map to payHandler so it is handled on the thread that created the fragment.
     */
    private void startAlipayPay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                // The second argument tells the SDK to show its own loading UI while paying.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Wraps the posted result map in PayResult and checks its status. The three listed codes go to
     * onPaySuccess, which asks the server for the order's state. Any other code only shows a
     * toast, and 6001 has its own branch.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAY_RESULT) {
                // The cast holds because startAlipayPay is the only sender of MSG_PAY_RESULT, and
                // it posts the map returned by payV2.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")
                        || TextUtils.equals(resultStatus, "8000")
                        || TextUtils.equals(resultStatus, "6004")) {
                    onPaySuccess();
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated.
        EventBus.unregister(32, this);
        super.onDestroyView();
    }

    /**
     * Called on event 32; it queries only when the last started payment was WeChat and an order
     * number has been received.
     */
    private void checkPayResult() {
        if (wechatPaying && orderNo != null) {
            queryOrderStatus();
        }
    }

    private void onPaySuccess() {
        queryOrderStatus();
    }

    /**
     * Shows its own local dialog and asks the server about orderNo. Success toasts the server
     * message and asks the host FWMoneyActivity to refresh the balance, while failure only toasts.
     */
    private void queryOrderStatus() {
        final LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show("");
        fcoinService.queryOrder(orderNo, new DesignEvaluateService.DesignCallback<String, String>() {
            @Override
            public void onSuccess(String msg) {
                loading.dismiss();
                showToast(msg);
                // The cast expects the host to be FWMoneyActivity, and the null check covers a
                // fragment already detached when the reply arrives.
                FWMoneyActivity activity = (FWMoneyActivity) getActivity();
                if (activity != null) activity.refreshBalance();
            }

            @Override
            public void onFailure(String msg) {
                loading.dismiss();
                showToast(msg);
            }
        });
    }

    /**
     * Sends a redeem code to IntegrateApi.exchangeFcoin; a reply counts as successful only when
     * its code equals "10000" and it carries data.
     */
    public void exchangeFcoin(String code) {
        IntegrateApi.exchangeFcoin(code, new Response.Listener<ResultMsg<FcoinModel.FcoinExchangeResp>>() {
            @Override
            public void onResponse(ResultMsg<FcoinModel.FcoinExchangeResp> response) {
                if (response != null && "10000".equals(response.getcode())) {
                    FcoinModel.FcoinExchangeResp result = response.getdata();
                    if (result != null) {
                        String fcoin_count = result.fcoin_count;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Shows a toast and returns false for empty input or an amount of zero or less, so "0" fails
     * and "25" passes.
     */
    public boolean validateAmount() {
        String amount = rechargeNumber.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showToast("\u8bf7\u8f93\u5165\u8981\u5145\u503c\u7684\u798f\u5e01\u6570\u91cf");
            return false;
        }
        // This local name shadows the EditText field within this method.
        long rechargeNumber = Long.parseLong(amount);
        if (rechargeNumber <= 0) {
            showToast("");
            return false;
        }
        return true;
    }

    @Override
    public void onEvent(int eventCode, Event e) {
        switch (eventCode) {
            case 32:
                checkPayResult();
                break;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Set before delegating, so any submitOrder reply that arrives afterwards is ignored.
        exited = true;
        return super.onBackPressedSupport();
    }

    @Override
    protected String getPageName() {
        return "RechargeFragment";
    }
}
