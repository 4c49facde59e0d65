/*
 * Collects feedback text and sends it through ActiveCodeApi.sendFeedback; the click handler checks
 * the input first, then the Volley listeners react to the reply code or to a network error.
 */
package com.teltedor.measure.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 反馈与建议：内容提交到 feedback/
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.tv_title)).setText("反馈与建议");
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is wired to this listener in onCreate; any other view id is
        // ignored.
        if (v.getId() != R.id.btn_submit) {
            return;
        }
        // Trimming means input made only of spaces counts as empty and is rejected below without
        // sending a request.
        String content = etContent.getText().toString().trim();
        if (content.isEmpty()) {
            showToast("请输入反馈内容");
            return;
        }
        ActiveCodeApi.sendFeedback(content, new Response.Listener<ResultMsg<String>>() {
            @Override
            public void onResponse(ResultMsg<String> resultMsg) {
                // Reply code 10000 shows a thank-you toast and closes the screen; 11111 passes
                // this activity to FWApplication.forceLogout; any other code leaves the screen
                // open with a failure toast.
                if ("10000".equals(resultMsg.getcode())) {
                    showToast("提交成功,感谢您的反馈");
                    finish();
                } else if ("11111".equals(resultMsg.getcode())) {
                    FWApplication.getInstance().forceLogout(FeedbackActivity.this);
                } else {
                    showToast("提交失败,请稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure keeps the typed text, so the user can submit again.
                showToast("网络请求异常,稍后再试");
            }
        });
    }
}
