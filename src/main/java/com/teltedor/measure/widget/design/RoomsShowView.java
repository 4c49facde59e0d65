/*
 * Shows a horizontal white bar with a fixed label and the names of the spaces to design, joined
 * into one text. The view starts hidden, and setDatas shows it only when the joined text is not
 * empty.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.model.design.DesignModel;

import java.util.ArrayList;

/**
 * 功能描述：订单中需要设计的空间；没有空间时不显示
 */
public class RoomsShowView extends LinearLayout {
    private TextView roomsText;

    public RoomsShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // 8dp is converted to pixels by the screen density, for example 16 px at density 2.0.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView label = new TextView(context);
        label.setText("设计空间");
        label.setTextColor(Color.parseColor("#333333"));
        label.setPadding(padding, padding, padding, padding);
        addView(label);
        roomsText = new TextView(context);
        roomsText.setPadding(padding, padding, padding, padding);
        addView(roomsText);
        setVisibility(GONE);
    }

    /**
     * The separator is added only when the builder already holds text, so the names A and B give
     * "A、B". A null or empty list gives empty text and GONE. An empty first name adds no leading
     * separator.
     */
    public void setDatas(ArrayList<DesignModel.DesignSpace> spaces) {
        StringBuilder names = new StringBuilder();
        if (spaces != null) {
            for (DesignModel.DesignSpace space : spaces) {
                names.append(names.length() > 0 ? "、" : "").append(space.name);
            }
        }
        roomsText.setText(names);
        setVisibility(names.length() > 0 ? VISIBLE : GONE);
    }
}
