/*
 * Changes the password: the submit handler checks the two fields locally, then calls
 * ActiveCodeApi.modifyPassword and maps the reply code to a toast, a close or
 * FWApplication.forceLogout. start opens the screen from any Context.
 */
package com.teltedor.measure.view.user;

import android.content.Context;
import android.content.Intent;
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
 * 修改密码：原密码与新密码（至少六位），提交到 accountapi/modify/password/
 */
public class PwdModifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText etOldPwd;
    private EditText etNewPwd;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PwdModifyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_modify);
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_submit) {
            return;
        }
        // Both values are trimmed, so leading or trailing spaces are never part of the password
        // that is sent.
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        if (oldPwd.isEmpty()) {
            showToast("请输入原密码");
            return;
        }
        // The length is counted after trimming: "abc12 " has five characters and is rejected,
        // while "abc123" passes. The old password only has to be non-empty.
        if (newPwd.length() < 6) {
            showToast("提醒您：密码至少为六位");
            return;
        }
        ActiveCodeApi.modifyPassword(oldPwd, newPwd, new Response.Listener<ResultMsg<String>>() {
            @Override
            public void onResponse(ResultMsg<String> resultMsg) {
                // 10000 closes the screen after a success toast, 11111 hands this activity to
                // forceLogout, 70001 reports a wrong old password, and any other code asks the
                // user to check the input.
                if ("10000".equals(resultMsg.getcode())) {
                    showToast("密码修改成功");
                    finish();
                } else if ("11111".equals(resultMsg.getcode())) {
                    FWApplication.getInstance().forceLogout(PwdModifyActivity.this);
                } else if ("70001".equals(resultMsg.getcode())) {
                    showToast("原密码错误");
                } else {
                    showToast("请核实信息");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The fields keep their text on a network error, so the user can submit again.
                showToast("服务器时忙，请重试");
            }
        });
    }
}
