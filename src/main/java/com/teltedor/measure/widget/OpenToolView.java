/*
 * Offers twelve wall mark names as a row of buttons. The superclass marks the tapped name and
 * calls onPicked, which tells the listener about the type change and then asks it to move on.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 墙面点位: the names of the marks on a wall (tool 1004) in the keypad.
 */
public class OpenToolView extends ToolPickerView {

    public interface OpenToolConfirmListener {
        void onNext(String name);

        void onTypeChanged(String name);
    }

    private OpenToolConfirmListener listener;

    public OpenToolView(Context context, AttributeSet attrs) {
        super(context, attrs, new String[]{"强电箱", "弱电箱", "空调口", "暖气片", "壁挂炉", "水表", "燃气表",
                "上水口", "开关", "强插", "弱插", "门禁"});
    }

    public void setOnConfirmListener(OpenToolConfirmListener listener) {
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
