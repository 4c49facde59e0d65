/*
 * Shares one Volley request queue and one Gson instance among its subclasses, builds form-encoded
 * bodies with form, and queues typed JSON requests with send. The queue is created when the class
 * loads, from the application instance, so that instance must exist before any subclass is first
 * used.
 */
package com.teltedor.measure.service.avatar;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.BitmapUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class ApiClientBase {
    protected static RequestQueue requestQueue = Volley.newRequestQueue(FWApplication.getInstance());

    // 公共使用的 gson
    public static Gson gson= new Gson();

    public static BitmapUtils configManager = BitmapUtils.getInstance();

    /** The parameters as a form-encoded query, in the map's order. */
    protected static String form(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Only values are URL-encoded; keys go in as they are, and a null value becomes
                // the text "null". For example {a=1, b="x y"} gives "a=1&b=x+y".
                builder.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /** Queues a request whose reply is parsed as {@code type}. */
    protected static void send(int method, String url, String body, final Type type, Response.Listener listener,
                               Response.ErrorListener errorListener) {
        // The anonymous subclass returns the caller's Type from getType2, which JsonRequest hands
        // to Gson in place of a token built from the erased type variable T.
        requestQueue.add(new JsonRequest<Object>(method, url, body, listener, errorListener) {
            @Override
            public Type getType2() {
                return type;
            }
        });
    }
}
