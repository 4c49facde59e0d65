/*
 * A Volley request that sends an optional form-encoded string body and parses the reply with Gson
 * into the Type returned by getType2. It carries a session between calls: parseNetworkResponse
 * saves the JSESSIONID value from a Set-Cookie header to PreferenceStore, and getHeaders reads it
 * back into the Cookie header of later requests, along with an app-type header. A successful parse
 * goes to the listener through deliverResponse; any failure becomes a ParseError for the error
 * listener.
 */
package com.teltedor.measure.service.avatar;

import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JsonRequest<T> extends Request<T> {
    protected static final String CHARSET_UTF8 = "utf-8";
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    private static final String COOKIE_HEADER = "Cookie";
    private static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /** Content type for request. */
    private static final String CONTENT_TYPE =
            String.format("application/x-www-form-urlencoded; charset=%s", CHARSET_UTF8);
    Gson gson = new Gson();
    private final Response.Listener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    public JsonRequest(String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // -1 is Volley's deprecated GET-or-POST method, for which Volley reads getPostBody and
        // getPostBodyContentType; both delegate to getBody and getBodyContentType so either path
        // sends the same body.
        this(-1, url, requestBody, listener, errorListener);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    public Type getType2()  {
        // With T a type variable, the token holds that variable and not a concrete class, so
        // subclasses such as the one in ApiClientBase.send override this to supply the real Type.
        Type type = new TypeToken<T>() {}.getType();
        return type;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cookie is saved before parsing, so it is stored even when the JSON then fails to
            // parse.
            saveSessionCookie(response.headers);

            // Decodes with the charset named in Content-Type; Volley's HttpHeaderParser falls back
            // to ISO-8859-1 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Logger.e("response","json数据是" + json);
            return Response.success(
                    gson.fromJson(json, getType2()) , HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other exception, from Gson or from saveSessionCookie, is also reported as a
            // ParseError instead of being thrown.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }


    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }


    @Override
    public byte[] getBody() {
        try {
            // A null body sends no content.
            return requestBody == null ? null : requestBody.getBytes(CHARSET_UTF8);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    requestBody, CHARSET_UTF8);
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> defaultHeaders = super.getHeaders();
        // The base class returns an immutable empty map, which would reject put, so it is replaced
        // with a new HashMap.
        if (defaultHeaders == null
                 || defaultHeaders.equals(Collections.emptyMap())) {
            defaultHeaders = new HashMap<String, String>();
        }
        attachSessionCookie(defaultHeaders);
        defaultHeaders.put("app-type","0");
        return defaultHeaders;
    }

    /**
     * Checks the response headers for session cookie and saves it
     * if it finds it.
     * @param headers Response Headers.
     */
    public final void saveSessionCookie(Map<String, String> headers) {
        // Only a Set-Cookie header that begins with JSESSIONID is kept. For "JSESSIONID=abc123;
        // Path=/" the split on ';' leaves "JSESSIONID=abc123" and the split on the first '=' gives
        // "abc123", which is stored. A value with no '=' throws when index 1 is read.
        if (headers.containsKey(SET_COOKIE_HEADER)
                && headers.get(SET_COOKIE_HEADER).startsWith(SESSION_COOKIE_NAME)) {
            String cookie = headers.get(SET_COOKIE_HEADER);
            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                String[] splitSessionId = splitCookie[0].split("=", 2);
                cookie = splitSessionId[1];
                PreferenceStore.getInstance().putString(SESSION_COOKIE_NAME, cookie);
            }
        }
    }

    /**
     * Adds session cookie to headers if exists.
     * @param headers
     */
    public final void attachSessionCookie(Map<String, String> headers) {
        String sessionId = PreferenceStore.getInstance().getString(SESSION_COOKIE_NAME,"");
        // An empty stored value adds nothing; otherwise the session comes first, e.g.
        // "JSESSIONID=abc123; theme=dark" when a Cookie header is already present.
        if (sessionId.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(SESSION_COOKIE_NAME);
            builder.append("=");
            builder.append(sessionId);
            if (headers.containsKey(COOKIE_HEADER)) {
                builder.append("; ");
                builder.append(headers.get(COOKIE_HEADER));
            }
            headers.put(COOKIE_HEADER, builder.toString());
        }
    }


}
