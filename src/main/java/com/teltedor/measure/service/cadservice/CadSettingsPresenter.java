/*
 * Loads and saves the current user's CAD frame settings with Volley and reports to a
 * CadSettingsView. Both calls add the user id, login token and a millisecond timestamp: as query
 * string for the load, and as form body with the model's JSON in data for the save. Replies go
 * through handled, which passes success on, logs out an expired session and reports anything else
 * to the view. Network errors reach onError too.
 */
package com.teltedor.measure.service.cadservice;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.cad.CadModel;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.avatar.JsonRequest;
import com.teltedor.measure.service.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * CAD图框设置 presenter: loads the user's company and drafter fields from the server
 * (cad_info/download) and saves them there (cad_info/upload), as the JSON of CadModel in data.
 */
public class CadSettingsPresenter extends ApiClientBase {

    private Context context;
    /**
     * Must be set before loadModel or saveModel, since replies call it without a null check.
     */
    private CadSettingsView view;

    public CadSettingsPresenter(Context context) {
        this.context = context;
    }

    public void setView(CadSettingsView view) {
        this.view = view;
    }

    /** The saved fields come back in onModelLoaded; nothing saved yet gives a model with no fields. */
    public void loadModel() {
        String url = AppConfig.BASE_URL_OPEN + AppConfig.URL_CAD_INFO_DOWNLOAD + userParams();
        send(Request.Method.GET, url, null, new Response.Listener<ResultMsg<String>>() {
            @Override
            public void onResponse(ResultMsg<String> response) {
                if (handled(response, "获取图框信息失败")) {
                    view.onModelLoaded(CadModel.getCadModelFromJson(response.getdata()));
                }
            }
        });
    }

    public void saveModel(CadModel model) {
        // The form body is user_id, token and timestamp, followed by the URL-encoded model JSON.
        String body = userParams() + "&data=" + encode(model.toJson());
        send(Request.Method.POST, AppConfig.BASE_URL_OPEN + AppConfig.URL_CAD_INFO_UPLOAD, body,
                new Response.Listener<ResultMsg<String>>() {
                    @Override
                    public void onResponse(ResultMsg<String> response) {
                        if (handled(response, "保存失败")) {
                            view.onSaveSuccess();
                        }
                    }
                });
    }

    /** True on success; otherwise the view hears the error, and an expired session logs out. */
    private boolean handled(ResultMsg<String> response, String error) {
        if (response != null && "10000".equals(response.getcode())) {
            return true;
        }
        // The view gets no onError here; forceLogout closes the login-bound screens and opens
        // LoginActivity.
        if (response != null && "11111".equals(response.getcode())) {
            FWApplication.getInstance().forceLogout(context);
            return false;
        }
        // A null reply or any other code ends here with the caller's message.
        view.onError(error);
        return false;
    }

    private void send(int method, String url, String body, Response.Listener<ResultMsg<String>> listener) {
        requestQueue.add(new JsonRequest<ResultMsg<String>>(method, url, body, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.onError("网络连接失败");
            }
        }) {
            @Override
            public Type getType2() {
                // TypeToken's anonymous subclass keeps the generic ResultMsg<String> type for
                // parsing the reply.
                return new TypeToken<ResultMsg<String>>() {}.getType();
            }
        });
    }

    private String userParams() {
        UserManager userManager = new UserManager(context);
        // The timestamp differs on every call, so no two request URLs are alike.
        return "user_id=" + encode(userManager.getUserId()) + "&token=" + encode(userManager.getLoginToken())
                + "&timestamp=" + System.currentTimeMillis();
    }

    private static String encode(String value) {
        try {
            // Null values, such as a missing token, become an empty parameter rather than the text
            // null.
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public interface CadSettingsView {
        void onModelLoaded(CadModel model);

        void onSaveSuccess();

        void onError(String error);
    }
}
