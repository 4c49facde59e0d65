/*
 * Text label for the rangefinder link. setState stores a state code and sets the matching text and
 * colour.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 测距仪状态: 1 connected, 2 not connected, 3 disconnected, 4 measuring failed (SketchFragment's
 * events 15, 57, 14 and 11).
 */
public class BleConnectStateView extends TextView {

    private int state;

    public BleConnectStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new view starts in the not-connected state.
        setState(2);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                setText("已连接");
                setTextColor(Color.rgb(0, 160, 0));
                break;
            case 3:
                setText("已断开");
                setTextColor(Color.RED);
                break;
            case 4:
                setText("测量失败");
                setTextColor(Color.RED);
                break;
            // Any code other than 1, 3 or 4, including 2, shows as not connected in gray.
            default:
                setText("未连接");
                setTextColor(Color.GRAY);
                break;
        }
    }

    /**
     * Returns the last code given, even one that fell to the default.
     */
    public int getState() {
        return state;
    }
}
