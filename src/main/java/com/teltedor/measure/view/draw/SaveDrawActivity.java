/*
 * Hosts a HouseDetailFragment in its frame layout, passing on the "no" and "flag" extras it was
 * started with. Both the system back key and the back icon finish the activity through
 * exitActivity. Each touch event is first handed to every registered TouchListener and then
 * dispatched normally, so listeners can observe touches but never consume them.
 */
package com.teltedor.measure.view.draw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.util.Logger;

import java.util.ArrayList;

public class SaveDrawActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private String docNo;

    private ArrayList<TouchListener> touchListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_draw);
        initViews();

        Intent intent = getIntent();
        // docNo stays null without an intent, and the fragment then receives a null "no".
        if (intent != null) {
            docNo = intent.getStringExtra("no");
        }

        HouseDetailFragment houseDetailFragment = new HouseDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("no", docNo);
        bundle.putString("flag", getIntent().getStringExtra("flag"));
        houseDetailFragment.setArguments(bundle);

        // place the detail fragment into the frame layout
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // replace, with a tag, so the fragment can later be looked up as "houseDetailFragment".
        beginTransaction.replace(R.id.save_framelayout, houseDetailFragment, "houseDetailFragment");
        beginTransaction.commit();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("户型详情");
        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        exitActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                exitActivity();
                break;
        }
    }

    private void exitActivity() {
        Logger.e("onback", "dofinish---------");
        finish();
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice per event, and each remove
     * call drops only one occurrence.
     */
    public void addTouchListener(TouchListener listener) {
        this.touchListeners.add(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        this.touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Iterates over a copy so that listeners can add or remove themselves during the loop
        // without a ConcurrentModificationException.
        for (TouchListener listener : new ArrayList<>(touchListeners)) {
            listener.onTouch(ev);
        }
        // Listener results are ignored, so every event still reaches the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchListener {

        public void onTouch(MotionEvent ev);
    }
}
