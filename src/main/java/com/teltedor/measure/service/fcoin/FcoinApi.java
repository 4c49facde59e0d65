/*
 * Wraps four coin endpoints behind one private post helper: balance, recharge order, order status
 * and usage instructions. Each public method sends a form body holding the user id, the token and
 * any extra fields, and asks for the reply to be parsed into a ResultMsg of the given type. Its
 * listener then turns the reply into onSuccess or onFailure on a DesignCallback. A reply counts as
 * a success only when the code is "10000" and data is non-null. Every Volley network error reaches
 * the same callback with one fixed message, so the caller gets either a success or a failure
 * through one object.
 */
package com.teltedor.measure.service.fcoin;

import android.content.Context;

import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.fuwomoney.FcoinModel;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.avatar.JsonRequest;
import com.teltedor.measure.service.design.DesignEvaluateService.DesignCallback;
import com.teltedor.measure.service.user.UserManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 福币接口：余额、充值下单、订单结果、使用说明
 */
public class FcoinApi extends ApiClientBase {

    /**
     * This is the order-status value that means paid. Any other status, including null, is
     * reported as "订单未支付".
     */
    private static final String STATUS_PAID = "1";

    /**
     * Used to read the user id and login token each time post builds a request body.
     */
    private final UserManager userManager;

    /**
     * The context is only used to create the UserManager.
     */
    public FcoinApi(Context context) {
        userManager = new UserManager(context);
    }

    /**
     * 查询剩余福币；失败时回传服务器的错误码（10003：还没有福币账户）
     */
    public void fetchBalance(final DesignCallback<String, FcoinModel.Account> callback) {
        // The extra params are "", so the body holds only user_id and token.
        post(AppConfig.URL_FCOIN_REMAIN, "", new TypeToken<ResultMsg<FcoinModel.FcoinRemainResp>>() {}.getType(),
                new Response.Listener<ResultMsg<FcoinModel.FcoinRemainResp>>() {
                    @Override
                    public void onResponse(ResultMsg<FcoinModel.FcoinRemainResp> response) {
                        if ("10000".equals(response.getcode()) && response.getdata() != null) {
                            callback.onSuccess(FcoinModel.castJson2Account(response.getdata().account));
                        } else {
                            // The raw server code is passed on instead of a message, so the caller
                            // can branch on it, for example on "10003" when the user has no coin
                            // account yet. A success code with null data also ends up here.
                            callback.onFailure(response.getcode());
                        }
                    }
                }, callback);
    }

    /**
     * 充值下单，method 0 微信、1 支付宝
     */
    public void submitOrder(FcoinModel.FcoinOrderRequest request,
                            final DesignCallback<String, FcoinModel.FcoinRechargeResp> callback) {
        // The count and method fields are appended as given. For example, count 100 with method 0
        // adds "&count=100&method=0" after the token.
        post(AppConfig.URL_FCOIN_ORDER, "&count=" + request.count + "&method=" + request.method,
                new TypeToken<ResultMsg<FcoinModel.FcoinRechargeResp>>() {}.getType(),
                new Response.Listener<ResultMsg<FcoinModel.FcoinRechargeResp>>() {
                    @Override
                    public void onResponse(ResultMsg<FcoinModel.FcoinRechargeResp> response) {
                        if ("10000".equals(response.getcode()) && response.getdata() != null) {
                            callback.onSuccess(response.getdata());
                        } else {
                            // Unlike fetchBalance, this path wraps the code in a readable message,
                            // for example "下单失败（10002）".
                            callback.onFailure("下单失败（" + response.getcode() + "）");
                        }
                    }
                }, callback);
    }

    /**
     * 查询充值订单是否已支付
     */
    public void queryOrder(String orderNo, final DesignCallback<String, String> callback) {
        // The order number is appended without encoding.
        post(AppConfig.URL_FCOIN_ORDER_STATUS, "&order_no=" + orderNo,
                new TypeToken<ResultMsg<FcoinModel.FcoinRechargeStatusResp>>() {}.getType(),
                new Response.Listener<ResultMsg<FcoinModel.FcoinRechargeStatusResp>>() {
                    @Override
                    public void onResponse(ResultMsg<FcoinModel.FcoinRechargeStatusResp> response) {
                        // This is checked first so that data is never dereferenced when it is
                        // null.
                        if (!"10000".equals(response.getcode()) || response.getdata() == null) {
                            callback.onFailure("查询订单失败（" + response.getcode() + "）");
                        } else if (STATUS_PAID.equals(response.getdata().status)) {
                            callback.onSuccess("充值成功");
                        } else {
                            callback.onFailure("订单未支付");
                        }
                    }
                }, callback);
    }

    /**
     * 福币使用说明，每条一行
     */
    public void fetchInstructions(final DesignCallback<String, List<String>> callback) {
        post(AppConfig.URL_FCOIN_INSTRUCTION, "", new TypeToken<ResultMsg<FcoinModel.FcoinInstructionResp>>() {}.getType(),
                new Response.Listener<ResultMsg<FcoinModel.FcoinInstructionResp>>() {
                    @Override
                    public void onResponse(ResultMsg<FcoinModel.FcoinInstructionResp> response) {
                        if ("10000".equals(response.getcode()) && response.getdata() != null) {
                            // The raw instruction field is converted by
                            // FcoinModel.castJson2Instructions before it reaches the caller.
                            callback.onSuccess(FcoinModel.castJson2Instructions(response.getdata().instruction));
                        } else {
                            // As in fetchBalance, the bare server code is the failure value.
                            callback.onFailure(response.getcode());
                        }
                    }
                }, callback);
    }

    /**
     * params must be "" or start with "&", because it is concatenated directly after the token.
     * The callback is typed with a wildcard so that any DesignCallback can receive the shared
     * network-error message.
     */
    private <T> void post(String path, String params, final Type type, Response.Listener<T> listener,
                          final DesignCallback<String, ?> callback) {
        // The body is built from plain concatenation with no URL encoding. For example, user "u1",
        // token "t" and params "&order_no=9" give "user_id=u1&token=t&order_no=9".
        String body = "user_id=" + userManager.getUserId() + "&token=" + userManager.getLoginToken() + params;
        requestQueue.add(new JsonRequest<T>(Request.Method.POST, AppConfig.BASE_URL_OPEN + path, body, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // VolleyError details are dropped; the callback only ever gets this fixed
                        // text for transport failures.
                        callback.onFailure("网络连接失败");
                    }
                }) {
            @Override
            public Type getType2() {
                // This returns the Type passed in, because a generic helper cannot build a
                // TypeToken for its own T at runtime.
                return type;
            }
        });
    }
}
