/*
 * Offers five pillar and duct shapes as a row of buttons. A tap marks the shape and, if a listener
 * is set, reports it by onTypeChanged and then onNext.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 柱子与管道: the shapes of pillars and flues (tool 2002) in the keypad.
 */
public class PillarToolView extends ToolPickerView {

    public interface PillarToolListener {
        void onNext(String name);

        void onTypeChanged(String name);
    }

    private PillarToolListener listener;

    public PillarToolView(Context context, AttributeSet attrs) {
        super(context, attrs, new String[]{"方柱", "圆柱", "裸管道", "包管道", "风道"});
    }

    public void setOnPillarClickListener(PillarToolListener listener) {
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
