/*
 * Builds signed Volley requests that upload, download and delete a user's calendar schedules,
 * queues each one on the inherited requestQueue, and returns it to the caller. All three methods
 * follow the same steps. Each takes the current millisecond time as the timestamp and puts the
 * entries to be sent into a map. It signs that map with IdGenerator.signParams and
 * AppUtils2.getNativeValue(), then sends the same values together with the sign. Replies reach the
 * caller's listeners typed as ResultMsg<String>.
 */
package com.teltedor.measure.service.calendar;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.service.avatar.ApiClientBase;
import com.teltedor.measure.service.avatar.JsonRequest;
import com.teltedor.measure.util.AppUtils2;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程数据接口
 */
public class CalendarApi extends ApiClientBase{


    public CalendarApi()
    {

    }

    /**
     * 上传数据
     */
    public static JsonRequest<ResultMsg<String>> uploadSchedules(String userId,
                                                                 List<ScheduleModel> data,
                                                                 Response.Listener<ResultMsg<String>> listener,
                                                                 Response.ErrorListener erroListener){
        // Millisecond time as a decimal string; this one value goes into both the signed map and
        // the request body, so the two always agree.
        String timestamp = System.currentTimeMillis()+ "";
        Map<String, Object> params = new HashMap<String, Object>();
        // The schedule list is serialized to JSON once, so the text that is signed is the same
        // text that is sent.
        String dataStr = new Gson().toJson(data);

        params.put("data",dataStr);
        params.put("timestamp", timestamp);
        params.put("user_id",userId);

        // If signing throws NoSuchAlgorithmException, the trace is printed and sign stays null;
        // the request is still built and queued with that value.
        String sign = null;
        try {
            sign = IdGenerator.signParams(params, AppUtils2.getNativeValue());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Form body: the JSON is passed through Uri.encode so that characters such as & and =
        // inside it are not read as field separators, while the signature was computed over the
        // unencoded JSON.
        String prams = "sign=" + sign + "&data="+ Uri.encode(dataStr) + "&timestamp=" + timestamp
                + "&user_id=" + userId;

        JsonRequest<ResultMsg<String>> req = new JsonRequest<ResultMsg<String>>(Request.Method.POST,
                "http://3d.acme.example/measure/open/calendar/upload/",prams,listener,erroListener){

            // The anonymous TypeToken subclass keeps the ResultMsg<String> type argument that
            // erasure would otherwise drop, so the reply can be read as that generic type.
            @Override
            public Type getType2() {
                return new TypeToken<ResultMsg<String>>(){}.getType();
            }
        };

        requestQueue.add(req);

        return req;
    }

    /**
     * 下载数据
     */
    public static JsonRequest<ResultMsg<String>> downloadSchedules(String userId, String timestamp,
                                                                   Response.Listener<ResultMsg<String>> listener,
                                                                   Response.ErrorListener erroListener){
        // time is this request's own timestamp; the caller's timestamp argument is sent separately
        // as modify_timestamp, and both are signed.
        String time = System.currentTimeMillis()+ "";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", time);
        params.put("user_id",userId);
        params.put("modify_timestamp", timestamp);

        String sign = null;
        try {
            sign = IdGenerator.signParams(params, AppUtils2.getNativeValue());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // A GET carries everything in the query string; the values are concatenated as they are,
        // without URL encoding.
        String url = "http://3d.acme.example/measure/open/calendar/download/" + "?timestamp="
                + time + "&user_id="
                + userId + "&sign=" + sign+"&modify_timestamp="+ timestamp;

        JsonRequest<ResultMsg<String>> req = new JsonRequest<ResultMsg<String>>(Request.Method.GET,
                url,null,listener,erroListener){

            @Override
            public Type getType2() {
                return new TypeToken<ResultMsg<String>>(){}.getType();
            }
        };

        requestQueue.add(req);

        return req;
    }

    /**
     * Deletes schedules: the list of strings is serialized to JSON, signed together with timestamp
     * and user_id, and posted to the delete endpoint.
     */
    public static JsonRequest<ResultMsg<String>> deleteSchedules(String userId,
                                                                 List<String> data,
                                                                 Response.Listener<ResultMsg<String>> listener,
                                                                 Response.ErrorListener erroListener){
        String timestamp = System.currentTimeMillis()+ "";
        Map<String, Object> params = new HashMap<String, Object>();
        String dataStr = new Gson().toJson(data);

        params.put("data",dataStr);
        params.put("timestamp", timestamp);
        params.put("user_id",userId);

        String sign = null;
        try {
            sign = IdGenerator.signParams(params, AppUtils2.getNativeValue());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Unlike uploadSchedules, dataStr is appended here as it is rather than through
        // Uri.encode.
        String prams = "sign=" + sign + "&data="+ dataStr + "&timestamp=" + timestamp
                + "&user_id=" + userId;

        JsonRequest<ResultMsg<String>> req = new JsonRequest<ResultMsg<String>>(Request.Method.POST,
                "http://3d.acme.example/measure/open/calendar/delete/",prams,listener,erroListener){

            @Override
            public Type getType2() {
                return new TypeToken<ResultMsg<String>>(){}.getType();
            }
        };

        requestQueue.add(req);

        return req;
    }

}
