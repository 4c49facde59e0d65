/*
 * Wraps the price-list and space-package endpoints as static calls. Each call starts from an
 * ordered parameter map holding user_id and token, and adds at most one extra field. Downloads put
 * the form-encoded map after "?" in a GET URL. Uploads send it as a POST body whose reply is
 * always parsed as ResultMsg<String>. Both go through the base class's form and send, with a
 * TypeToken naming the reply type.
 */
package com.teltedor.measure.service.quotation;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.quotation.ChargeListResp;
import com.teltedor.measure.model.quotation.QuoSyncRespModel;
import com.teltedor.measure.model.quotation.ServicesuitResp;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.user.UserManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报价设置接口：价目表与空间套餐的下载、上传及修改时间
 */
public class QuotationApi extends ApiClientBase {

    /**
     * 服务器价目表的修改时间
     */
    public static void getSyncTime(String account, Response.Listener<ResultMsg<QuoSyncRespModel>> listener,
                                   Response.ErrorListener errorListener) {
        get(AppConfig.URL_CHARGE_LIST_MODIFY_TIME, params(account),
                new TypeToken<ResultMsg<QuoSyncRespModel>>() {}.getType(), listener, errorListener);
    }

    /**
     * 下载价目表；is_download 为 "1" 时取默认价目表
     */
    public static void getChargeList(String account, String isDownload,
                                     Response.Listener<ResultMsg<ChargeListResp>> listener,
                                     Response.ErrorListener errorListener) {
        // isDownload is sent as given; per the endpoint comment, "1" selects the default price
        // list.
        Map<String, String> params = params(account);
        params.put("is_download", isDownload);
        get(AppConfig.URL_NEW_CHARGE_LIST_DOWNLOAD, params,
                new TypeToken<ResultMsg<ChargeListResp>>() {}.getType(), listener, errorListener);
    }

    /**
     * 按城市取价目表
     */
    public static void getCityChargeList(String account, String cityId,
                                         Response.Listener<ResultMsg<ChargeListResp>> listener,
                                         Response.ErrorListener errorListener) {
        // cityId is added after the common parameters, so it comes last in the query.
        Map<String, String> params = params(account);
        params.put("city_id", cityId);
        get(AppConfig.URL_CHARGE_LIST_CHECK_CITY, params,
                new TypeToken<ResultMsg<ChargeListResp>>() {}.getType(), listener, errorListener);
    }

    /**
     * Downloads the space packages using only user_id and token.
     */
    public static void getServiceSuits(String account, Response.Listener<ResultMsg<ServicesuitResp>> listener,
                                       Response.ErrorListener errorListener) {
        get(AppConfig.URL_NEW_SERVICE_SUIT_DOWNLOAD, params(account),
                new TypeToken<ResultMsg<ServicesuitResp>>() {}.getType(), listener, errorListener);
    }

    /**
     * 上传价目表，data 为 {"service_package":[...]}
     */
    public static void uploadServicePackage(String account, String data, Response.Listener<ResultMsg<String>> listener,
                                            Response.ErrorListener errorListener) {
        // data is one string field; the caller serialises the JSON itself.
        Map<String, String> params = params(account);
        params.put("data", data);
        // The reply is parsed as ResultMsg<String>, whatever the endpoint returns in data.
        post(AppConfig.URL_NEW_CHARGE_LIST_SYNC, params, listener, errorListener);
    }

    /**
     * 上传空间套餐，data 为套餐列表的 JSON
     */
    public static void uploadServiceSuits(String account, String data, Response.Listener<ResultMsg<String>> listener,
                                          Response.ErrorListener errorListener) {
        Map<String, String> params = params(account);
        params.put("data", data);
        post(AppConfig.URL_NEW_SERVICE_SUIT_SYNC, params, listener, errorListener);
    }

    /**
     * The account argument becomes user_id. The token always comes from the stored login.
     */
    private static Map<String, String> params(String account) {
        // LinkedHashMap keeps insertion order, so user_id and token always lead the encoded
        // parameters, followed by any field added later.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_id", account);
        // A new UserManager is created on each call, so the token is read afresh for every
        // request.
        params.put("token", new UserManager(FWApplication.getInstance()).getLoginToken());
        return params;
    }

    /**
     * The listener is raw so one helper can serve every reply type; matching type to listener is
     * the caller's job.
     */
    private static void get(String path, Map<String, String> params, Type type, Response.Listener listener,
                            Response.ErrorListener errorListener) {
        // The base URL, path and "?" are joined as plain text, so path must not already contain a
        // query string.
        send(Request.Method.GET, AppConfig.BASE_URL_OPEN + path + "?" + form(params), null, type, listener, errorListener);
    }

    /**
     * No Type parameter is taken because every upload in this class parses the same
     * ResultMsg<String>.
     */
    private static void post(String path, Map<String, String> params, Response.Listener listener,
                             Response.ErrorListener errorListener) {
        // The form-encoded map becomes the request body, and the URL carries no query.
        send(Request.Method.POST, AppConfig.BASE_URL_OPEN + path, form(params),
                new TypeToken<ResultMsg<String>>() {}.getType(), listener, errorListener);
    }
}
