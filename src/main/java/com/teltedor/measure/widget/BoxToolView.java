/*
 * A ToolPickerView preset with seven point-box names; onPicked passes a pick to the listener's
 * onNext, and the pick is dropped when no listener is set.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 点位: the names of the point boxes (tool 2001) in the keypad.
 */
public class BoxToolView extends ToolPickerView {

    public interface BoxToolConfirmListener {
        void onNext(String name);
    }

    private BoxToolConfirmListener listener;

    public BoxToolView(Context context, AttributeSet attrs) {
        // The array order is the order in which the names are given to ToolPickerView.
        super(context, attrs, new String[]{"马桶", "管道口", "下水位", "地漏", "地插", "上水位", "柱子"});
    }

    public void setOnConfirmListener(BoxToolConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked(String name) {
        if (listener != null) {
            listener.onNext(name);
        }
    }
}
