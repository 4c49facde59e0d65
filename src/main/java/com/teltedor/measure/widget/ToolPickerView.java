package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The name row of the keypad's tool panels (BoxToolView, OpenToolView, PillarToolView,
 * StairToolView): one button per name; the chosen one is selected and reported by onPicked.
 */
abstract class ToolPickerView extends HorizontalScrollView {

    private final LinearLayout row;
    private String currentName;

    ToolPickerView(Context context, AttributeSet attrs, String[] names) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        for (final String name : names) {
            TextView item = new TextView(context);
            item.setText(name);
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentName(name);
                    onPicked(name);
                }
            });
            row.addView(item);
        }
        setCurrentName(names[0]);
    }

    abstract void onPicked(String name);

    public String getCurrentName() {
        return currentName;
    }

    /** Marks the button of this name; a name not in the row is kept but marks none. */
    public void setCurrentName(String name) {
        currentName = name;
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView item = (TextView) row.getChildAt(i);
            boolean selected = item.getText().toString().equals(name);
            item.setSelected(selected);
            item.setTextColor(selected ? Color.RED : Color.DKGRAY);
        }
    }
}
