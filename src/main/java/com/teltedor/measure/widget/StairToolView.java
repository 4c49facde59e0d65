/*
 * Offers three stair shapes as a row of buttons. A tap marks the shape and, if a listener is set,
 * calls onTypeChanged and then onNext with it.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 楼梯: the stair shapes (tool 2008) in the keypad.
 */
public class StairToolView extends ToolPickerView {

    public interface StairToolListener {
        void onNext(String name);

        void onTypeChanged(String shape);
    }

    private StairToolListener listener;

    public StairToolView(Context context, AttributeSet attrs) {
        super(context, attrs, new String[]{"直梯", "转角楼梯", "右转角楼梯"});
    }

    public void setOnStairClickListener(StairToolListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked(String name) {
        if (listener != null) {
            listener.onTypeChanged(name);
            listener.onNext(name);
        }
    }
}
