/*
 * Static wrappers for the login, registration and password endpoints, app and help content,
 * membership codes, member expiry and house layouts. Most calls build a parameter map and hand it
 * to the private post or get. Those helpers run it through query, which adds a "sign" computed
 * over the map, form-encode it, and send it as the body or the URL query through the base class's
 * send. uploadHouseList and uploadModel instead sign the map themselves and send it through
 * HttpTools.upload; uploadModel adds the file only after signing. userParams supplies the stored
 * user id and token, plus a code and timestamp when a code is given.
 */
package com.teltedor.measure.service.user;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.CustomServiceInfo;
import com.teltedor.measure.model.ExpireInfo;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.Shortcut;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.AppUtils2;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.tools.HttpTools;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户、户型与会员码接口
 */
public class ActiveCodeApi extends ApiClientBase {

    /**
     * 登录
     */
    public static void requestLogin(String timestamp, String username, String password, String captcha,
                                    Response.Listener<ResultMsg<UserInfo>> listener,
                                    Response.ErrorListener errorListener) {
        // Callers supply the timestamp here, while the logged-in calls below stamp
        // System.currentTimeMillis() themselves.
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("username", username);
        params.put("password", password);
        // A null captcha is sent as "", so the key is always present in both the body and the
        // signature.
        params.put("captcha", captcha == null ? "" : captcha);
        post(AppConfig.URL_LOGIN, params, new TypeToken<ResultMsg<UserInfo>>() {}.getType(), listener, errorListener);
    }

    /**
     * 注册
     */
    public static void registerUser(String timestamp, String mobile, String password, String code,
                                    Response.Listener<ResultMsg<UserInfo>> listener,
                                    Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("mobile", mobile);
        params.put("password", password);
        // Registration and password reset send the same four fields; they differ only in the
        // endpoint.
        params.put("code", code);
        post(AppConfig.URL_REGISTER, params, new TypeToken<ResultMsg<UserInfo>>() {}.getType(), listener, errorListener);
    }

    /**
     * 重置密码
     */
    public static void resetPassword(String timestamp, String mobile, String password, String code,
                                     Response.Listener<ResultMsg<UserInfo>> listener,
                                     Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);
        post(AppConfig.URL_RESET_PASSWORD, params, new TypeToken<ResultMsg<UserInfo>>() {}.getType(), listener, errorListener);
    }

    /**
     * 发送短信验证码
     */
    public static void sendVerifyCode(String timestamp, String mobile,
                                      Response.Listener<ResultMsg<UserInfo>> listener,
                                      Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("mobile", mobile);
        // The reply is parsed as ResultMsg<UserInfo> even though only delivery of the code is
        // requested.
        post(AppConfig.URL_SEND_CODE, params, new TypeToken<ResultMsg<UserInfo>>() {}.getType(), listener, errorListener);
    }

    /**
     * 查询手机号是否已注册
     */
    public static void checkPhoneStatus(String timestamp, String mobile,
                                        Response.Listener<ResultMsg<UserInfo>> listener,
                                        Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        // get signs these two fields and puts them in the URL query instead of a body.
        params.put("mobile", mobile);
        get(AppConfig.URL_CHECK_MOBILE, params, new TypeToken<ResultMsg<UserInfo>>() {}.getType(), listener, errorListener);
    }

    /**
     * 检查新版本
     */
    public static void checkVersion(Response.Listener<Shortcut> listener, Response.ErrorListener errorListener) {
        // The app's version name and a fixed platform are sent. The reply is parsed directly as
        // Shortcut, not wrapped in ResultMsg.
        Map<String, Object> params = new HashMap<>();
        params.put("version", AppUtils.getVersionName(FWApplication.getInstance()));
        params.put("platform", "android");
        get(AppConfig.URL_VERSION_CHECK, params, new TypeToken<Shortcut>() {}.getType(), listener, errorListener);
    }

    /**
     * 首页配置（客服、Banner）
     */
    public static void fetchHomeConfig(Response.Listener<ResultMsg<CustomServiceInfo>> listener,
                                       Response.ErrorListener errorListener) {
        get(AppConfig.URL_CONFIG, new HashMap<String, Object>(),
                new TypeToken<ResultMsg<CustomServiceInfo>>() {}.getType(), listener, errorListener);
    }

    /**
     * 修改密码（当前登录用户）
     */
    public static void modifyPassword(String oldPassword, String newPassword,
                                      Response.Listener<ResultMsg<String>> listener,
                                      Response.ErrorListener errorListener) {
        // userParams(null) adds no timestamp, so each logged-in call puts its own.
        Map<String, Object> params = userParams(null);
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        post(AppConfig.URL_MODIFY_PASSWORD, params, new TypeToken<ResultMsg<String>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 修改个人信息（昵称、省份、城市）
     */
    public static void updateUserInfo(UserInfo info, Response.Listener<ResultMsg<UserInfo>> listener,
                                      Response.ErrorListener errorListener) {
        Map<String, Object> params = userParams(null);
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("first_name", info.first_name);
        // A null province or city is sent as "", while first_name is sent as it is.
        params.put("province_name", info.province_name == null ? "" : info.province_name);
        params.put("city", info.city == null ? "" : info.city);
        post(AppConfig.URL_UPDATE_USER_INFO, params, new TypeToken<ResultMsg<UserInfo>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 意见反馈
     */
    public static void sendFeedback(String content, Response.Listener<ResultMsg<String>> listener,
                                    Response.ErrorListener errorListener) {
        Map<String, Object> params = userParams(null);
        params.put("timestamp", System.currentTimeMillis() + "");
        // The feedback text is signed together with the user fields, so it must not change after
        // query runs.
        params.put("content", content);
        post(AppConfig.URL_FEEDBACK, params, new TypeToken<ResultMsg<String>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 量房教程（title, url）
     */
    public static void fetchCourses(Response.Listener<ResultMsg<ArrayList<Map<String, String>>>> listener,
                                    Response.ErrorListener errorListener) {
        get(AppConfig.URL_COURSES, new HashMap<String, Object>(),
                new TypeToken<ResultMsg<ArrayList<Map<String, String>>>>() {}.getType(), listener, errorListener);
    }

    /**
     * 量房常见问题（question, answer）
     */
    public static void fetchFaqList(Response.Listener<ResultMsg<ArrayList<Map<String, String>>>> listener,
                                    Response.ErrorListener errorListener) {
        get(AppConfig.URL_FAQ_LIST, new HashMap<String, Object>(),
                new TypeToken<ResultMsg<ArrayList<Map<String, String>>>>() {}.getType(), listener, errorListener);
    }

    /**
     * 扫码激活会员码
     */
    public static void activate(String code, Response.Listener<ResultMsg<String>> listener,
                                Response.ErrorListener errorListener) {
        // userParams(code) already adds the code and a current timestamp, so no further fields are
        // needed.
        post(AppConfig.URL_MUSER_ACTIVE_QR, userParams(code), new TypeToken<ResultMsg<String>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 输入会员码激活
     */
    public static void activateCode(String code, Response.Listener<ResultMsg<String>> listener,
                                    Response.ErrorListener errorListener) {
        // Same fields as activate; only the endpoint differs.
        post(AppConfig.URL_MUSER_ACTIVE, userParams(code), new TypeToken<ResultMsg<String>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 会员到期信息
     */
    public static void fetchExpireInfo(String userId, Response.Listener<ResultMsg<ExpireInfo>> listener,
                                       Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", new UserManager(FWApplication.getInstance()).getLoginToken());
        // Unlike the other logged-in calls, the user id comes from the caller, and only the token
        // is read from the stored login.
        params.put("timestamp", System.currentTimeMillis() + "");
        get(AppConfig.URL_EXPIRE_POPUPS, params, new TypeToken<ResultMsg<ExpireInfo>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 分页拉取服务器端户型，按修改时间倒序
     */
    public static void fetchList(String userId, String md, String timestamp, int offset, int limit,
                                 Response.Listener<ResultMsg<ArrayList<HouseLayout>>> listener,
                                 Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", new UserManager(FWApplication.getInstance()).getLoginToken());
        params.put("md", md);
        params.put("timestamp", timestamp);
        // offset and limit go into the map as Integer values. Paging is offset-based, for example
        // offset 20 and limit 10 for the third page of ten.
        params.put("offset", offset);
        params.put("limit", limit);
        get(AppConfig.URL_HOUSE_LAYOUT_LIST, params, new TypeToken<ResultMsg<ArrayList<HouseLayout>>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 删除服务器端户型
     */
    public static void deleteModel(String no, String timestamp, Response.Listener<ResultMsg<ArrayList<Map>>> listener,
                                   Response.ErrorListener errorListener) {
        Map<String, Object> params = userParams(null);
        params.put("no", no);
        // The timestamp is taken from the caller here, not from the current time.
        params.put("timestamp", timestamp);
        post(AppConfig.URL_HOUSE_LAYOUT_DELETE, params, new TypeToken<ResultMsg<ArrayList<Map>>>() {}.getType(),
                listener, errorListener);
    }

    /**
     * 上传户型列表（HouseLayout 或其 toMap 结果）
     */
    public static void uploadHouseList(ArrayList list, HttpCallback callback) {
        Map<String, Object> params = userParams(null);
        // The whole list is serialised by the inherited gson into one "data" field, so the
        // signature covers the full JSON text.
        params.put("data", gson.toJson(list));
        params.put("timestamp", System.currentTimeMillis() + "");
        // timestamp must already be in the map at this point, because the signature only covers
        // fields present when sign runs.
        params.put("sign", sign(params));
        // HttpTools.upload sends the signed map directly, without going through query, so sign is
        // not added twice.
        new HttpTools(FWApplication.getInstance()).upload(AppConfig.BASE_URL_OPEN + AppConfig.URL_HOUSE_LAYOUT_SAVE,
                params, callback);
    }

    /**
     * 上传户型3D模型（obj+mtl 的 zip）
     */
    public static void uploadModel(String no, String zipPath, HttpCallback callback) {
        Map<String, Object> params = userParams(null);
        params.put("no", no);
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("sign", sign(params));
        // The file is added after signing, so it is not part of the signature.
        params.put("file", new File(zipPath));
        new HttpTools(FWApplication.getInstance()).upload(AppConfig.BASE_URL_OPEN + AppConfig.URL_OBJ_UPLOAD,
                params, callback);
    }

    /**
     * Reads the stored user id and token from a fresh UserManager on every call.
     */
    private static Map<String, Object> userParams(String code) {
        UserManager userManager = new UserManager(FWApplication.getInstance());
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userManager.getUserId());
        params.put("token", userManager.getLoginToken());
        // A code also brings a current timestamp. Callers that add their own timestamp later, such
        // as modifyPassword, pass null.
        if (code != null) {
            params.put("code", code);
            params.put("timestamp", System.currentTimeMillis() + "");
        }
        return params;
    }

    // The signing key is added to a copy, so it is never sent.
    private static String sign(Map<String, Object> params) {
        try {
            // On NoSuchAlgorithmException the stack trace is printed and "" becomes the sign, so
            // the request is still sent.
            return IdGenerator.signParams(new HashMap<>(params), AppUtils2.getNativeValue());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String query(Map<String, Object> params) {
        // This changes the caller's map by adding "sign". Passing the same map through query again
        // would sign the old sign value as well.
        params.put("sign", sign(params));
        return form(params);
    }

    private static void post(String path, Map<String, Object> params, Type type, Response.Listener listener,
                             Response.ErrorListener errorListener) {
        send(Request.Method.POST, AppConfig.BASE_URL_OPEN + path, query(params), type, listener, errorListener);
    }

    private static void get(String path, Map<String, Object> params, Type type, Response.Listener listener,
                            Response.ErrorListener errorListener) {
        String url = AppConfig.BASE_URL_OPEN + path;
        // No "?" is added when the configured path already ends with one. For example, "a/b?"
        // stays "a/b?" and "a/b" becomes "a/b?", each followed by the signed query.
        send(Request.Method.GET, url + (url.endsWith("?") ? "" : "?") + query(params), null, type, listener, errorListener);
    }
}
