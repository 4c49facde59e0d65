/*
 * Shows the measuring tutorial screen: it sets the title, wires the back button to finish, and
 * adds a TutorialFragment into fl_content.
 */
package com.teltedor.measure.view.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.view.quotation.BaseActivity;
import com.teltedor.measure.view.tutorial.TutorialFragment;

/**
 * 量房教程
 */
public class LiangFangTutorialActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liangfang_tutorial);
        onResultCode(Color.parseColor("#40000000"));
        initViews();
        TutorialFragment fragment = new TutorialFragment();
        // The fragment is added on every onCreate; savedInstanceState is not consulted.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
    }
    private void initViews() {
        // 标题
        ((TextView) findViewById(R.id.tv_title)).setText("量房教程");
        // 左上角返回
        findViewById(R.id.iv_back).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左上角返回
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
