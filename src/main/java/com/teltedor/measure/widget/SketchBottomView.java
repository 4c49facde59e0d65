/*
 * Builds a horizontal bar of four equal-width text buttons whose taps post fixed integer events to
 * EventBus. The buttons keep no state of their own, and setUseable enables or disables all of them
 * together.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.util.EventBus;

/**
 * 草图底栏: undo (event 2), redo (event 3), clear (event 1) and fit to screen (event 4), which
 * SketchTouchListener handles. setUseable(false) disables the buttons.
 */
public class SketchBottomView extends LinearLayout {

    public SketchBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Left-to-right order comes from the order of these calls, not from the event numbers.
        addButton(context, "撤销", 2);
        addButton(context, "恢复", 3);
        addButton(context, "清空", 1);
        addButton(context, "复位", 4);
    }

    private void addButton(Context context, String label, final int event) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(event);
            }
        });
        // Zero width with weight 1 gives each button an equal share of the bar.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setUseable(boolean useable) {
        // Every child is toggled, so any view added to this layout later would be enabled or
        // disabled along with the buttons.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(useable);
        }
    }
}
