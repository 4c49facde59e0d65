/*
 * A row layout that scrolls its own content sideways to reveal a menu. Measure gives the menu
 * children the content's height. Layout places all children in a row, with the content filling the
 * full width, so the menu starts past the right edge. A horizontal drag scrolls between 0 and the
 * menu's total width and, on release, snaps fully open or closed. Swiping works only while both
 * enable flags are true.
 */
package com.teltedor.measure.widget.swipedelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row layout whose first child is the content and whose other children form a menu at its right,
 * shown by swiping the row to the left.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Horizontal movement must exceed this distance before a touch counts as a swipe rather than a
     * tap.
     */
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean menuEnabled = true;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Both setters return this for chaining; touch handling needs both flags true.
     */
    public SwipeMenuLayout setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        return this;
    }

    public SwipeMenuLayout setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        return this;
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }

    /**
     * Sums the measured widths of every child after the first, so it is valid only after
     * measuring.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // The content's measured height becomes an exact height for each menu child, so the menu
        // buttons match the row.
        int menuHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, menuHeight);
        }
        // Width is resolved against the parent's spec, while height is always the content's
        // height.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content takes the layout's full width, so with width 720 and menus 150 and 150
            // the menus span 720 to 870 and 870 to 1020.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || !menuEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point is checked, so vertical scrolling
                // stays with the parent list until the slop is passed.
                dragging = Math.abs(ev.getX() - downX) > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || !menuEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll. The value is clamped to [0,
                // menuWidth]: with a menu of 300 and a scroll of 250, moving left 80 gives 330,
                // clamped to 300.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The menu snaps open when more than half is shown: with 300, a scroll of 160
                // opens to 300 and 140 closes to 0.
                scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                break;
        }
        return true;
    }
}
