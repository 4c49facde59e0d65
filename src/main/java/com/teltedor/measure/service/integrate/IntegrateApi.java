package com.teltedor.measure.service.integrate;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserIntegrate;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.avatar.JsonRequest;
import com.teltedor.measure.service.user.UserManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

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
        String body = "user_id=" + userId + "&token=" + new UserManager(FWApplication.getInstance()).getLoginToken()
                + "&type=" + type;
        final Type resultType = new TypeToken<ResultMsg<UserIntegrate>>() {}.getType();
        requestQueue.add(new JsonRequest<Object>(Request.Method.POST, AppConfig.BASE_URL_OPEN + "integrate/add/", body,
                listener, errorListener) {
            @Override
            public Type getType2() {
                return resultType;
            }
        });
    }
}
