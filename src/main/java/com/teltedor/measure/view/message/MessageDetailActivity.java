/*
 * Opens the message-detail screen: it sets the layout and the title text, and shows no message
 * data itself.
 */
package com.teltedor.measure.view.message;

import android.os.Bundle;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;

/**
 * 消息详情（消息中心的条目）
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ((TextView) findViewById(R.id.tv_title)).setText("消息详情");
    }
}
