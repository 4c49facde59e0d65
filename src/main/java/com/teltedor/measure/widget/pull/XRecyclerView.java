package com.teltedor.measure.widget.pull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of the pull-to-refresh screens (the child of PullRefreshLayout). setRefresh(false)
 * keeps a pull at its top from refreshing: the list then answers that it can still scroll up,
 * and a refresh layout starts a pull only when its child cannot.
 */
public class XRecyclerView extends RecyclerView {
    private boolean refresh = true;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return (direction < 0 && !refresh) || super.canScrollVertically(direction);
    }
}
