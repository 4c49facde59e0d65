/*
 * Holds three static helpers for coin rewards and payment. addIntegrate and exchangeFcoin post a
 * form body with the user id, login token and one extra field to the open API. Their queued
 * JsonRequests parse the reply through a TypeToken. sendWxPayRequest copies a server-issued WeChat
 * order into the SDK's PayReq and hands it to the given IWXAPI.
 */
package com.teltedor.measure.service.integrate;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserIntegrate;
import com.teltedor.measure.model.fuwomoney.FcoinModel;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.avatar.JsonRequest;
import com.teltedor.measure.service.user.UserManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Type;

/**
 * 积分（福币）奖励接口
 */
public class IntegrateApi extends ApiClientBase {

    /**
     * 按奖励类型给用户加福币，回复本次加的数量
     */
    public static void addIntegrate(String userId, int type, Response.Listener listener,
                                    Response.ErrorListener errorListener) {
        // The user id comes from the caller, while the token always comes from the stored login,
        // so the two can belong to different users if the caller passes another id. The reward
        // type is appended as its decimal value.
        String body = "user_id=" + userId + "&token=" + new UserManager(FWApplication.getInstance()).getLoginToken()
                + "&type=" + type;
        // This is computed once and captured by the anonymous request, which returns it from
        // getType2.
        final Type resultType = new TypeToken<ResultMsg<UserIntegrate>>() {}.getType();
        // The request and listener are untyped. The reply is still parsed as
        // ResultMsg<UserIntegrate>, and that object is what reaches the raw listener.
        requestQueue.add(new JsonRequest<Object>(Request.Method.POST, AppConfig.BASE_URL_OPEN + "integrate/add/", body,
                listener, errorListener) {
            @Override
            public Type getType2() {
                return resultType;
            }
        });
    }

    /**
     * 兑换码兑换福币
     */
    public static void exchangeFcoin(String code, Response.Listener<ResultMsg<FcoinModel.FcoinExchangeResp>> listener,
                                     Response.ErrorListener errorListener) {
        // Both the id and the token come from the stored login here, unlike addIntegrate.
        UserManager userManager = new UserManager(FWApplication.getInstance());
        // The exchange code is appended without encoding.
        String body = "user_id=" + userManager.getUserId() + "&token=" + userManager.getLoginToken() + "&code=" + code;
        final Type resultType = new TypeToken<ResultMsg<FcoinModel.FcoinExchangeResp>>() {}.getType();
        requestQueue.add(new JsonRequest<ResultMsg<FcoinModel.FcoinExchangeResp>>(Request.Method.POST,
                AppConfig.BASE_URL_OPEN + AppConfig.URL_FCOIN_EXCHANGE, body, listener, errorListener) {
            @Override
            public Type getType2() {
                return resultType;
            }
        });
    }

    /**
     * 用服务器下的微信订单调起微信支付
     */
    public static void sendWxPayRequest(IWXAPI api, FcoinModel.OrderWechat order) {
        // Each field is copied unchanged from the order the server returned. The server's sign
        // covers these values, so none may be altered here. The model's pkg field feeds
        // PayReq.packageValue.
        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = order.pkg;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;
        api.sendReq(req);
    }
}
