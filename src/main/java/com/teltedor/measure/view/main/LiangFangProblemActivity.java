/*
 * Shows the FAQ as question-and-answer rows. On create it asks ActiveCodeApi for the list. When
 * the answer has code "10000" and data, the list is bound to the list view through a two-line
 * SimpleAdapter. A failed request only shows a toast.
 */
package com.teltedor.measure.view.main;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

/**
 * 量房问题：faq/list/ 的常见问题与解答
 */
public class LiangFangProblemActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liangfang_problem);
        ((TextView) findViewById(R.id.tv_title)).setText("量房问题");
        listView = (ListView) findViewById(R.id.lv_content);
        ActiveCodeApi.fetchFaqList(new Response.Listener<ResultMsg<ArrayList<Map<String, String>>>>() {
            @Override
            public void onResponse(ResultMsg<ArrayList<Map<String, String>>> resultMsg) {
                // Any other code, or a null data list, leaves the list empty with no message to
                // the user.
                if ("10000".equals(resultMsg.getcode()) && resultMsg.getdata() != null) {
                    // From each map, the "question" value goes to text1 and the "answer" value to
                    // text2, so each map becomes one two-line row.
                    listView.setAdapter(new SimpleAdapter(LiangFangProblemActivity.this, resultMsg.getdata(),
                            android.R.layout.simple_list_item_2, new String[]{"question", "answer"},
                            new int[]{android.R.id.text1, android.R.id.text2}));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast("网络请求异常,稍后再试");
            }
        });
    }
}
