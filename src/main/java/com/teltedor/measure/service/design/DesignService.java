/*
 * Builds a GET URL for one design's images and queues a JsonRequest on the shared requestQueue
 * inherited from ApiClientBase. The URL carries the stored user id, the login token and the design
 * number, each URL-encoded. The anonymous request subclass supplies the full generic type, so the
 * reply is parsed into ResultMsg<DesignImagesResp> and delivered to the listener; network failures
 * go to errorListener.
 */
package com.teltedor.measure.service.design;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.design.DesignImagesResp;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.avatar.JsonRequest;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils2;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * 设计方案接口
 */
public class DesignService extends ApiClientBase {

    /**
     * 设计方案的图片（平面图、高清图、全景图）
     */
    public static void getDesignImages(String designNo, Response.Listener<ResultMsg<DesignImagesResp>> listener,
                                       Response.ErrorListener errorListener) {
        String url;
        try {
            // The user id falls back to "" when no "userId" config is stored. String.valueOf turns
            // a null token or designNo into the text "null" instead of throwing. URLEncoder
            // encodes a space as "+".
            url = AppConfig.BASE_URL_OPEN + AppConfig.URL_DESIGN
                    + "?user_id=" + URLEncoder.encode(AppUtils2.getConfig(FWApplication.getInstance(), "userId", ""), "utf-8")
                    + "&token=" + URLEncoder.encode(String.valueOf(new UserManager(FWApplication.getInstance()).getLoginToken()), "utf-8")
                    + "&design_no=" + URLEncoder.encode(String.valueOf(designNo), "utf-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            // Wrapping the checked exception keeps the method signature free of it.
            throw new IllegalStateException(e);
        }
        requestQueue.add(new JsonRequest<ResultMsg<DesignImagesResp>>(Request.Method.GET, url, null, listener, errorListener) {
            @Override
            public Type getType2() {
                // The anonymous TypeToken subclass keeps the full generic type, which erasure
                // would otherwise drop, so the parser can build the nested DesignImagesResp.
                return new TypeToken<ResultMsg<DesignImagesResp>>() {}.getType();
            }
        });
    }
}
