/*
 * Shows a title and a full-height list of style rows. setData turns the styles into adapter rows
 * with the same index. setDesignStyle marks the row whose style_no matches the kept style number,
 * and that number is re-applied each time data arrives. A row tap selects that style.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.model.design.DesignStyleModel;
import com.teltedor.measure.view.design.DesignStyleAdapter;
import com.teltedor.measure.widget.NoScrollListView;

import java.util.ArrayList;

/**
 * 功能描述：设计风格选择，单选
 */
public class DesignStyleView extends LinearLayout implements AdapterView.OnItemClickListener {
    private ArrayList<DesignModel.DesignStyle> styles = new ArrayList<>();
    /**
     * Kept index-aligned with styles. It is changed in place and never replaced, so it stays the
     * list handed to the adapter.
     */
    private ArrayList<DesignStyleModel.DesignStyleData> items = new ArrayList<>();
    private DesignStyleAdapter adapter;
    /**
     * The chosen style; a style set before the list arrives is checked once it does.
     */
    private String styleNo;

    public DesignStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 8 dp in pixels, for example 16 at density 2.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView title = new TextView(context);
        title.setText("设计风格");
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(padding, padding, padding, padding);
        addView(title);
        NoScrollListView list = new NoScrollListView(context);
        adapter = new DesignStyleAdapter(context, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(ArrayList<DesignModel.DesignStyle> data) {
        styles = data != null ? data : new ArrayList<DesignModel.DesignStyle>();
        items.clear();
        for (DesignModel.DesignStyle style : styles) {
            DesignStyleModel.DesignStyleData item = new DesignStyleModel.DesignStyleData();
            item.name = style.name;
            items.add(item);
        }
        setDesignStyle(styleNo);
    }

    public void setDesignStyle(String no) {
        styleNo = no;
        for (int i = 0; i < styles.size(); i++) {
            // A number not in the list, or null, leaves every row unchecked but is still kept and
            // returned by getStyleNo.
            items.get(i).isChecked = no != null && no.equals(styles.get(i).style_no);
        }
        adapter.notifyDataSetChanged();
    }

    public String getStyleNo() {
        return styleNo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the checked row keeps it checked, so a tap never clears the choice.
        setDesignStyle(styles.get(position).style_no);
    }
}
