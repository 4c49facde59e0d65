/*
 * Edits the stored profile: onCreate fills the mobile, nickname and city fields from UserManager,
 * and the save button sends an updated UserInfo through ActiveCodeApi.updateUserInfo. The same
 * object is written back with UserManager.saveUserInfo only after a 10000 reply, so the local data
 * changes only when the server accepted it. The avatar row opens ChangePhotoActivity.
 */
package com.teltedor.measure.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 个人信息：头像（ChangePhotoActivity）、昵称与城市，保存到 accountapi/userInfo/update/
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {

    private EditText etNickname;
    private EditText etCity;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        ((TextView) findViewById(R.id.tv_title)).setText("个人信息");
        userManager = new UserManager(this);
        UserInfo info = userManager.getUserInfo();
        ((TextView) findViewById(R.id.tv_mobile)).setText(info.mobile);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etNickname.setText(info.first_name);
        etCity = (EditText) findViewById(R.id.et_city);
        etCity.setText(info.city);
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                startActivity(new Intent(this, ChangePhotoActivity.class));
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    private void save() {
        // The stored UserInfo is read again and edited, so fields not on this screen are sent with
        // their stored values.
        final UserInfo info = userManager.getUserInfo();
        info.first_name = etNickname.getText().toString().trim();
        info.city = etCity.getText().toString().trim();
        // The nickname is required after trimming; the city may be empty.
        if (info.first_name.isEmpty()) {
            showToast("请输入昵称");
            return;
        }
        ActiveCodeApi.updateUserInfo(info, new Response.Listener<ResultMsg<UserInfo>>() {
            @Override
            public void onResponse(ResultMsg<UserInfo> resultMsg) {
                // Code 10000 saves and closes; 11111 hands this activity to
                // FWApplication.forceLogout; any other code keeps the screen open with a prompt to
                // check the input.
                if ("10000".equals(resultMsg.getcode())) {
                    userManager.saveUserInfo(info);
                    showToast("保存成功");
                    finish();
                } else if ("11111".equals(resultMsg.getcode())) {
                    FWApplication.getInstance().forceLogout(AboutMeActivity.this);
                } else {
                    showToast("请核实信息");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error nothing is saved locally, and the edited fields stay for a
                // retry.
                showToast("服务器时忙，请重试");
            }
        });
    }
}
