package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * A picker panel shown at the bottom of a container: a title and one row per choice; picking a
 * row closes the panel and writes it into the target view, or, with a listener set, hands it to
 * the listener instead.
 */
public class FormatPicker {

    /**
     * onFormatPicked gets the picked row and its index; onFormatChanged a format entered another
     * way (TileFormatFragment's custom format).
     */
    public interface PickerListener {
        void onFormatPicked(String format, int index);

        void onFormatChanged(String format);
    }

    private final Context context;
    private final ViewGroup parent;
    private View panel;
    private PickerListener listener;

    public FormatPicker(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    public void setData(List<String> choices, final TextView target, String title) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        rows.addView(row(title, -1, null));
        for (int i = 0; i < choices.size(); i++) {
            TextView row = row(choices.get(i), i, target);
            row.setTextColor(Color.parseColor("#333333"));
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        panel = scroll;
    }

    public void show() {
        if (panel != null && panel.getParent() == null) {
            parent.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDisplayMetrics().heightPixels / 3));
        }
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    private TextView row(final String text, final int index, final TextView target) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        if (target != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.removeView(panel);
                    if (listener != null) {
                        listener.onFormatPicked(text, index);
                    } else {
                        target.setText(text);
                    }
                }
            });
        }
        return row;
    }
}
