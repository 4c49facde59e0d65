package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 属性面板: the lines describing the selected wall or opening (showProperties), followed by the
 * latest laser-meter lengths (measureDatas, newest first). Hidden while it has nothing to show.
 */
public class SketchModelPropertyView extends LinearLayout {

    private ArrayList<String> properties = new ArrayList<>();
    private ArrayList measureDatas = new ArrayList();

    public SketchModelPropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        render();
    }

    public void showProperties(ArrayList<String> lines) {
        properties = lines == null ? new ArrayList<String>() : lines;
        render();
    }

    public ArrayList getMeasureDatas() {
        return measureDatas;
    }

    public void setMeasureDatas(ArrayList measureDatas) {
        this.measureDatas = measureDatas == null ? new ArrayList() : measureDatas;
        render();
    }

    /** A measuring run has ended: its lengths and the shown properties are cleared. */
    public void refresh() {
        properties = new ArrayList<>();
        measureDatas = new ArrayList();
        render();
    }

    private void render() {
        removeAllViews();
        for (String line : properties) {
            addLine(line);
        }
        for (Object value : measureDatas) {
            addLine("测量：" + value);
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    private void addLine(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        addView(textView);
    }
}
