/*
 * Shows a first-run guide of three text pages in a ViewPager. After each page change, the start
 * button is visible only while the last page is selected. The button writes first_flag as false,
 * opens LoginActivity and finishes this screen. Swipe-back and the login requirement are both
 * turned off for this screen.
 */
package com.teltedor.measure.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.view.user.LoginActivity;

/**
 * LeadFirstActivity : 首次启动引导页。最后一页的按钮记下已引导，再进入登录页
 */
public class LeadFirstActivity extends BaseActivity {
    /**
     * One page per string; the page count is the array length.
     */
    private static final String[] PAGES = {
            "手绘草图 输入尺寸\n快速生成户型图",
            "蓝牙测距 自动出图\n面积、立面、3D一键查看",
            "报价、材料、瓷砖\n量房档案随身带"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_first);
        final View startButton = findViewById(R.id.btn_start);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, so identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(LeadFirstActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setText(PAGES[position]);
                // The page must be added to the container as well as returned.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, the button shows only at position 2.
                startButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving the guide.
                AppUtils2.putBoolean(LeadFirstActivity.this, "first_flag", false);
                startActivity(new Intent(LeadFirstActivity.this, LoginActivity.class));
                // Finishing removes the guide from the back stack, so back from login does not
                // return to it.
                finish();
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
