/*
 * Builds a vertical column of five TextViews in code and gives access to each through a getter;
 * the view sets no text, so callers fill them.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the area list: a title and the floor area, wall area, perimeter and top perimeter.
 */
public class HouseAreaItemView extends LinearLayout {

    private final TextView mAreaTitle;
    private final TextView mAreaView;
    private final TextView mWallAreaView;
    private final TextView mWallLengthView;
    private final TextView mWallTopLengthView;

    public HouseAreaItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The 16 of top and bottom padding is in raw pixels, not scaled by screen density.
        setPadding(0, 16, 0, 16);
        // The add order fixes the order on screen: title, floor area, wall area, perimeter, top
        // perimeter.
        mAreaTitle = addText(context);
        mAreaView = addText(context);
        mWallAreaView = addText(context);
        mWallLengthView = addText(context);
        mWallTopLengthView = addText(context);
    }

    private TextView addText(Context context) {
        TextView textView = new TextView(context);
        addView(textView);
        return textView;
    }

    public TextView getmAreaTitle() {
        return mAreaTitle;
    }

    public TextView getmAreaView() {
        return mAreaView;
    }

    public TextView getmWallAreaView() {
        return mWallAreaView;
    }

    public TextView getmWallLengthView() {
        return mWallLengthView;
    }

    public TextView getmWallTopLengthView() {
        return mWallTopLengthView;
    }
}
