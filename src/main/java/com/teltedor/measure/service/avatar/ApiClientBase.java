package com.teltedor.measure.service.avatar;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.BitmapUtils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

public class ApiClientBase {
    protected static RequestQueue requestQueue = Volley.newRequestQueue(FWApplication.getInstance());

    // 公共使用的 gson
    public static Gson gson= new Gson();

    public static BitmapUtils configManager = BitmapUtils.getInstance();

}
