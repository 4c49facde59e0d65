/*
 * Shows the message list screen. onCreate inflates the layout, then initViews looks up the title,
 * list and back button, and setupRecycler attaches a vertical LinearLayoutManager, a
 * MessageAdapter and a touch listener that opens MessageDetailActivity. initViews must run first
 * because setupRecycler uses the recyclerView field it fills. The back button goes through onClick
 * to the normal back handling.
 */
package com.teltedor.measure.view.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        initViews();
        setupRecycler();
    }

    private void setupRecycler() {
        MessageAdapter adapter = new MessageAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // onInterceptTouchEvent here opens MessageDetailActivity for a tap on any row, whichever
        // row is under it.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Returning true here makes gestureDetector.onTouchEvent report true for the up event
            // that completes a single tap, so the check below acts once per tap rather than on
            // down or move events.
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                if (gestureDetector.onTouchEvent(motionEvent)
                        && recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()) != null) {
                    startActivity(new Intent(MessageCenterActivity.this, MessageDetailActivity.class));
                }
                // Returning false leaves the event with the RecyclerView, so scrolling keeps
                // working; the activity start above is only a side effect.
                return false;
            }

            @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                startActivity(new Intent(MessageCenterActivity.this, MessageDetailActivity.class));
            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    private void initViews() {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("消息中心");
        recyclerView = (RecyclerView) findViewById(R.id.rv_content);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();
        // Only the back icon is registered with this listener, so any other id is ignored.
        if (viewId == R.id.iv_back) {
            onBackPressed();
        }
    }
}
