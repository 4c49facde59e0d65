/*
 * Volley request that decodes the reply body into an org.json JSONObject and hands it to a
 * response listener. One constructor always issues a GET and folds the parameter map into the URL
 * query string. The other takes any method, leaves the URL as given, and makes the map available
 * through getParams. Parsed objects travel from deliverResponse to the overridable deliverJson.
 */
package com.teltedor.measure.service.user;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
        super(Method.GET,appendParams(url, params),errorListener);
        this.listener = responseListener;
        this.params = params;

    }

    public JsonRequest(int method, String url, Map<String,String> params, Response.Listener<JSONObject> responseListener,
                       Response.ErrorListener errorListener){
        super(method, url, errorListener);
        this.listener = responseListener;
        this.params = params;
    }

    /**
     * A null or empty map returns url unchanged. Otherwise the method appends URL-encoded pairs,
     * starting with '?' unless the URL already contains one; for example, "a?x=1" with {q: "b c"}
     * gives "a?x=1&q=b+c". Entries with a null key or value are skipped.
     */
    private static String appendParams(String url, Map<String,String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String,String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding is unavailable, the bare URL is returned and every parameter is
            // discarded.
            return url;
        }
        return sb.toString();
    }

    @Override
    protected Map<String,String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response headers. Both an
            // unsupported charset and malformed JSON become a ParseError for the error listener.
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

    /**
     * Subclasses can override this to change how the parsed object reaches the listener.
     */
    protected void deliverJson(JSONObject json){
        listener.onResponse(json);
    }

}
