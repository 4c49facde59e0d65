package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll step: x and y are how far the content moved back (negative
 * while scrolling down into the content).
 */
public class CustomScrollView extends ScrollView {
    private OnScrollListener scrollListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(this, oldl - l, oldt - t);
        }
    }

    public interface OnScrollListener {
        void onScroll(View scrollView, float x, float y);
    }
}
