package com.teltedor.measure.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container of one list: pulled down while the list is at its top, it asks its
 * OnRefreshListener to refresh; pulled up at the list's end, its OnLoadListener to load more
 * (until setNoMore(true), which also ends the load). The list follows the finger by half the distance; completeRefresh()
 * puts it back and allows the next pull.
 */
public class PullRefreshLayout extends FrameLayout {

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean busy;
    private boolean noMore;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        if (noMore) {
            completeRefresh();
        }
    }

    public void completeRefresh() {
        busy = false;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        float dy = ev.getY() - downY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !busy && Math.abs(dy) > touchSlop && canPull(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View list = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!busy && list != null && canPull(dy)) {
                    list.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!busy && canPull(dy) && Math.abs(dy) / 2 >= triggerDistance) {
                    busy = true;
                    if (dy > 0) {
                        noMore = false;
                        refreshListener.onRefresh();
                    } else {
                        loadListener.onLoadMore();
                    }
                    return true;
                }
                // fall through: too short a pull springs back
            case MotionEvent.ACTION_CANCEL:
                if (!busy && list != null) {
                    list.setTranslationY(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Down at the list's top (with a refresh listener), or up at its end while there is more. */
    private boolean canPull(float dy) {
        View list = getChildAt(0);
        if (list == null) {
            return false;
        }
        if (dy > 0) {
            return refreshListener != null && !list.canScrollVertically(-1);
        }
        return dy < 0 && loadListener != null && !noMore && !list.canScrollVertically(1);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
}
