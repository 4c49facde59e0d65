package com.teltedor.measure.service.user;

import com.teltedor.volley.AuthFailureError;
import com.teltedor.volley.NetworkResponse;
import com.teltedor.volley.ParseError;
import com.teltedor.volley.Request;
import com.teltedor.volley.Response;
import com.teltedor.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回JSONObject的请求
 */

public class JsonRequest extends Request {

    private Response.Listener<JSONObject> listener;
    private Map<String,String> params;


    public JsonRequest(String url, Map<String,String> params, Response.Listener<JSONObject> responseListener,
                       Response.ErrorListener errorListener) {
        super(Method.GET,url,errorListener);
        this.listener = responseListener;
        this.params = params;

    }

    public JsonRequest(int method, String url, Map<String,String> params, Response.Listener<JSONObject> responseListener,
                       Response.ErrorListener errorListener){
        super(method, url, errorListener);
        this.listener = responseListener;
        this.params = params;
    }

    @Override
    protected Map<String,String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonStr), HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e){
            return Response.error(new ParseError(e));
        }catch (JSONException e){
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object json) {
        deliverJson((JSONObject)json);
    }

    protected void deliverJson(JSONObject json){
        listener.onResponse(json);
    }

}
