/*
 * Talks to the design-order API with Volley. It covers requirement upload and download, order
 * query, submission, payment and cancellation, reference-picture deletion, design styles, fee
 * instructions and evaluations. Each public method builds a map from params(), adds its own
 * fields, and sends it as a GET query string or a POST form body. A Reply subclass turns the
 * ResultMsg envelope into a DesignCallback call, converting data into DesignModel objects where
 * needed. Style lists are also kept in a static field and in per-user stored config, so they can
 * be read without a request.
 */
package com.teltedor.measure.service.design;

import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.design.DesignEvaluateResp;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils2;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 外包设计服务接口：设计需求、参考图片、设计订单与评价。每个请求带当前用户的 user_id 与 token，
 * 成功时回调 onSuccess，失败时以提示文字回调 onFailure。
 */
public class DesignEvaluateService extends ApiClientBase {

    /**
     * Followed by the user id, so each user's style list is stored under its own config key.
     */
    private static final String KEY_STYLES = "design_styles_";
    /**
     * Used for network errors and for replies that carry no message.
     */
    private static final String NET_ERROR = "网络异常，请稍后重试";

    /**
     * 本次运行中最近一次取得或缓存的风格列表
     */
    private static ArrayList<DesignModel.DesignStyle> styles;

    /**
     * 请求结果回调：第一个类型是失败时的内容，第二个是成功时的结果
     */
    public interface DesignCallback<E, T> {
        /**
         * Methods here take DesignCallback without type arguments, so each one's result type is
         * the one its comment names.
         */
        void onSuccess(T result);

        /**
         * Usually a message for the user; checkEvaluation also sends the evaluation status here.
         */
        void onFailure(E error);
    }

    /**
     * 户型当前的需求编号与订单编号（都没有时为空）
     */
    public void queryOrderNo(String houseNo, final DesignCallback callback) {
        Map<String, String> params = params();
        // Same endpoint as queryOrder; the reply is read as DesignOrderNoResp and passed on
        // unconverted.
        params.put("no", houseNo);
        get(AppConfig.URL_DESIGN_ORDER_DETAIL, params, new TypeToken<ResultMsg<DesignModel.DesignOrderNoResp>>() {}.getType(),
                new Reply<DesignModel.DesignOrderNoResp>(callback) {
                    @Override
                    void onData(DesignModel.DesignOrderNoResp data) {
                        callback.onSuccess(data);
                    }
                });
    }

    /**
     * 订单详情，回调 DesignModel.DesignOrder
     */
    public void queryOrder(String houseNo, String orderNo, final DesignCallback callback) {
        Map<String, String> params = params();
        params.put("no", houseNo);
        params.put("order_no", orderNo);
        get(AppConfig.URL_DESIGN_ORDER_DETAIL, params, new TypeToken<ResultMsg<DesignModel.DesignOrderResp>>() {}.getType(),
                new Reply<DesignModel.DesignOrderResp>(callback) {
                    @Override
                    void onData(DesignModel.DesignOrderResp data) {
                        // design_order is passed through DesignModel.castJson2Order before
                        // reaching the caller.
                        callback.onSuccess(DesignModel.castJson2Order(data.design_order));
                    }
                });
    }

    /**
     * 下载设计需求，回调 DesignModel.DesignDemand
     */
    public void getDemand(String houseNo, String demandNo, final DesignCallback callback) {
        Map<String, String> params = params();
        params.put("no", houseNo);
        params.put("demand_no", demandNo);
        get(AppConfig.URL_DESIGN_DEMAND_DOWNLOAD, params, new TypeToken<ResultMsg<DesignModel.DesignDemandResp>>() {}.getType(),
                new Reply<DesignModel.DesignDemandResp>(callback) {
                    @Override
                    void onData(DesignModel.DesignDemandResp data) {
                        callback.onSuccess(DesignModel.castJson2Demand(data.design_demand));
                    }
                });
    }

    /**
     * 上传设计需求（demand_no 为空时新建），回调 DesignModel.DesignOrderResp：需求编号与待提交的订单
     */
    public void submitDemand(String houseNo, DesignModel.DesignDemand demand, final DesignCallback callback) {
        Map<String, String> params = params();
        params.put("no", houseNo);
        // The whole demand travels as one JSON string in the data field.
        params.put("data", gson.toJson(demand));
        post(AppConfig.URL_DESIGN_DEMAND_UPLOAD, params, new TypeToken<ResultMsg<DesignModel.DesignOrderResp>>() {}.getType(),
                new Reply<DesignModel.DesignOrderResp>(callback) {
                    @Override
                    void onData(DesignModel.DesignOrderResp data) {
                        callback.onSuccess(data);
                    }
                });
    }

    /**
     * 提交需求对应的订单，回调 DesignModel.DesignOrder
     */
    public void submitOrder(String houseNo, String demandNo, DesignCallback callback) {
        Map<String, String> params = params();
        params.put("no", houseNo);
        params.put("demand_no", demandNo);
        // Submit, pay and cancel share orderCall, so all three return the converted order.
        orderCall(AppConfig.URL_DESIGN_ORDER_SUBMIT, params, callback);
    }

    /**
     * 以户币支付订单，回调 DesignModel.DesignOrder
     */
    public void payOrder(String orderNo, DesignCallback callback) {
        Map<String, String> params = params();
        params.put("order_no", orderNo);
        orderCall(AppConfig.URL_DESIGN_ORDER_PAY, params, callback);
    }

    /**
     * 取消订单，回调 DesignModel.DesignOrder
     */
    public void cancelOrder(String orderNo, DesignCallback callback) {
        Map<String, String> params = params();
        params.put("order_no", orderNo);
        orderCall(AppConfig.URL_DESIGN_ORDER_CANCEL, params, callback);
    }

    /**
     * Every order action reads the reply as DesignOrderResp and hands the caller the converted
     * design_order.
     */
    private void orderCall(String path, Map<String, String> params, final DesignCallback callback) {
        post(path, params, new TypeToken<ResultMsg<DesignModel.DesignOrderResp>>() {}.getType(),
                new Reply<DesignModel.DesignOrderResp>(callback) {
                    @Override
                    void onData(DesignModel.DesignOrderResp data) {
                        callback.onSuccess(DesignModel.castJson2Order(data.design_order));
                    }
                });
    }

    /**
     * 删除已上传的参考图片，回调被删除的地址
     */
    public void deleteImage(String demandNo, String houseNo, final String url, final DesignCallback callback) {
        Map<String, String> params = params();
        params.put("demand_no", demandNo);
        params.put("no", houseNo);
        params.put("url", url);
        post(AppConfig.URL_DESIGN_REFERENCE_DELETE, params, new TypeToken<ResultMsg<String>>() {}.getType(),
                new Reply<String>(callback) {
                    @Override
                    void onData(String data) {
                        // The caller gets back the url it asked to delete, not the server's data.
                        // Reply still needs non-null data, so a success reply without data reaches
                        // onFailure.
                        callback.onSuccess(url);
                    }
                });
    }

    /**
     * 设计风格列表，回调 ArrayList<DesignModel.DesignStyle>
     */
    public void loadStyles(final DesignCallback callback) {
        get(AppConfig.URL_DESIGN_DEMAND_SERVICES, params(), new TypeToken<ResultMsg<DesignModel.DesignBasicInfo>>() {}.getType(),
                new Reply<DesignModel.DesignBasicInfo>(callback) {
                    @Override
                    void onData(DesignModel.DesignBasicInfo data) {
                        ArrayList<DesignModel.DesignStyle> result = DesignModel.castJson2DesignStyles(data.styles);
                        // Kept in the static field so getStyles can answer without another
                        // request; it is not written to stored config here.
                        styles = result;
                        callback.onSuccess(result);
                    }
                });
    }

    public void cacheStyles(String userId, ArrayList<DesignModel.DesignStyle> list) {
        // Updates memory and this user's config key, so the list outlives the process.
        styles = list;
        AppUtils2.saveConfig(FWApplication.getInstance(), KEY_STYLES + userId, gson.toJson(list));
    }

    /**
     * 当前用户缓存的风格列表，没有时为 null
     */
    public ArrayList<DesignModel.DesignStyle> getCachedStyles() {
        // The user id comes from stored config, the same source params() uses.
        String userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", "");
        return DesignModel.castJson2DesignStyles(AppUtils2.getConfig(FWApplication.getInstance(), KEY_STYLES + userId, null));
    }

    public ArrayList<DesignModel.DesignStyle> getStyles() {
        // The in-memory list wins; the stored list is read only when none was loaded or cached in
        // this run.
        return styles != null ? styles : getCachedStyles();
    }

    /**
     * 收费说明，回调 ArrayList<DesignModel.DesignInstruction>
     */
    public void loadInstructions(final DesignCallback callback) {
        get(AppConfig.URL_DESIGN_DEMAND_INSTRUCTION, params(), new TypeToken<ResultMsg<DesignModel.DesignInstructionResp>>() {}.getType(),
                new Reply<DesignModel.DesignInstructionResp>(callback) {
                    @Override
                    void onData(DesignModel.DesignInstructionResp data) {
                        callback.onSuccess(DesignModel.castJson2DesignInstructions(data.instruction));
                    }
                });
    }

    /**
     * 设计的评价：已评价时 onSuccess(DesignEvaluateResp.DesignEvaluateModel)；未评价时 onFailure(评价状态)，
     * 状态 "1" 表示可以评价；请求失败时 onFailure(提示文字)。
     */
    public void checkEvaluation(String designNo, final DesignCallback callback) {
        Map<String, String> params = params();
        params.put("design_no", designNo);
        get(AppConfig.URL_DESIGN_EVALUATE_DOWNLOAD, params, new TypeToken<ResultMsg<DesignEvaluateResp>>() {}.getType(),
                new Reply<DesignEvaluateResp>(callback) {
                    @Override
                    void onData(DesignEvaluateResp data) {
                        // A present evaluation means the design was already rated. Otherwise the
                        // status string goes to onFailure, where the caller must tell it apart
                        // from an error message.
                        if (data.evaluation != null) {
                            callback.onSuccess(data.evaluation);
                        } else {
                            callback.onFailure(data.status);
                        }
                    }
                });
    }

    /**
     * 上传设计评价，回调 DesignEvaluateResp.DesignEvaluateModel
     */
    public void submitEvaluation(String designNo, final DesignEvaluateResp.DesignEvaluateModel evaluation, final DesignCallback callback) {
        Map<String, String> params = params();
        params.put("design_no", designNo);
        params.put("data", gson.toJson(evaluation));
        post(AppConfig.URL_DESIGN_EVALUATE_UPLOAD, params, new TypeToken<ResultMsg<DesignEvaluateResp>>() {}.getType(),
                new Reply<DesignEvaluateResp>(callback) {
                    @Override
                    void onData(DesignEvaluateResp data) {
                        // The caller gets the evaluation from the reply, not the one it sent.
                        callback.onSuccess(data.evaluation);
                    }
                });
    }

    private static Map<String, String> params() {
        // A LinkedHashMap keeps insertion order, so user_id and token lead the map.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_id", AppUtils2.getConfig(FWApplication.getInstance(), "userId", ""));
        // The token comes from UserManager while the id comes from config; both are read fresh for
        // each request.
        params.put("token", new UserManager(FWApplication.getInstance()).getLoginToken());
        return params;
    }

    /**
     * Code "10000" with data goes to onData; "11111" logs the user out; any other reply, or no
     * reply, goes to onFailure with the server's message or a network hint.
     */
    private abstract static class Reply<T> implements Response.Listener<ResultMsg<T>>, Response.ErrorListener {
        /**
         * The caller's callback, used on every failure path; success goes through onData, whose
         * overrides use the callback they captured.
         */
        private final DesignCallback callback;

        Reply(DesignCallback callback) {
            this.callback = callback;
        }

        abstract void onData(T data);

        @Override
        public void onResponse(ResultMsg<T> response) {
            // Success needs both code 10000 and non-null data; 10000 with null data falls to the
            // message or network branch.
            if (response != null && "10000".equals(response.getcode()) && response.getdata() != null) {
                onData(response.getdata());
            } else if (response != null && "11111".equals(response.getcode())) {
                // Uses the application as context, since the service holds no activity.
                FWApplication.getInstance().forceLogout(FWApplication.getInstance());
                callback.onFailure("登录已过期，请重新登录");
            } else if (response != null && !TextUtils.isEmpty(response.getmsg())) {
                callback.onFailure(response.getmsg());
            } else {
                callback.onFailure(NET_ERROR);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Volley errors, such as timeouts or no connection, get the same network hint.
            callback.onFailure(NET_ERROR);
        }
    }

    private static void get(String path, Map<String, String> params, Type type, Reply reply) {
        // The reply object is both listener and error listener. GET sends no body and carries the
        // form-encoded params after the question mark.
        send(Request.Method.GET, AppConfig.BASE_URL_OPEN + path + "?" + form(params), null, type, reply, reply);
    }

    private static void post(String path, Map<String, String> params, Type type, Reply reply) {
        // POST puts the same form-encoded params in the body instead.
        send(Request.Method.POST, AppConfig.BASE_URL_OPEN + path, form(params), type, reply, reply);
    }
}
