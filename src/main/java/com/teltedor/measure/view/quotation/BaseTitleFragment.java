package com.teltedor.measure.view.quotation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.teltedor.measure.R;
import com.teltedor.measure.service.user.RewardManager;
import com.teltedor.measure.util.Logger;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseTitleFragment extends me.yokeyword.fragmentation.f implements View.OnClickListener {

    protected View rootView;
    private TextView titleView;
    private View backButton;

    /**
     * Inflater for rootview layout
     */
    protected LayoutInflater inflater;

    public BaseTitleFragment() {
    }

    public void logMessage(String msg, String val) {
        Logger.e(msg, val);
    }

    public void showToast(String content) {
        Toast.makeText(ap, content, Toast.LENGTH_SHORT).show();
    }


    @Nullable
    @Override
    public View a(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayoutId();
        // A layout id of 0 or less, the default, falls back to the parent's view; rootView then
        // stays null and initViews does nothing.
        if (layout <= 0) {
            View view = super.a(inflater, container, savedInstanceState);
            return view;
        }

        this.inflater = inflater;
        // Inflated with no parent, so the layout root's layout_ attributes are not applied.
        rootView = inflater.inflate(layout, null);
        return rootView;
    }

    protected int getLayoutId() {
        return 0;
    }


    @Override
    public void a(View view, @Nullable Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // initViews runs before initData, so initData can rely on the title and back views being
        // bound.
        initViews();
        initData();
    }

    protected void initData() {

    }

    protected void initViews() {
        if (rootView == null) {
            return;
        }

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }

        backButton = rootView.findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public void O() {

        super.O();

        // StatService gets the class's simple name and MobclickAgent gets getPageName(); P()
        // reports the same two names so each start is paired with an end.
        StatService.onPageStart(s(), this.getClass().getSimpleName());
        MobclickAgent.onPageStart(getPageName());
    }

    protected abstract String getPageName();

    @Override
    public void P() {
        super.P();
        StatService.onPageEnd(s(), this.getClass().getSimpleName());
        MobclickAgent.onPageEnd(getPageName());
    }

    protected void sendToService(int reward) {
        RewardManager.grantReward(s().getApplicationContext(), reward);
    }

    public void setTitle(String title) {
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled; clicks on the title arrive here but do nothing unless a
        // subclass overrides this.
        if (v.getId() == R.id.iv_back) {
            ap.onBackPressed();
        }
    }
}
