/*
 * Inflates a layout holding two text fields into itself and exposes their text through a getter
 * and a setter for each field.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teltedor.measure.R;

/**
 * 功能描述：设计需求输入（特殊需求、生活习惯）
 */
public class DemandInputLayout extends LinearLayout {
    private EditText designDemandInput;
    private EditText lifeDemandInput;

    public DemandInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the fields as children, which is why findViewById
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_demand_input, this);
        designDemandInput = (EditText) findViewById(R.id.et_design_demand);
        lifeDemandInput = (EditText) findViewById(R.id.et_life_demand);
    }

    /**
     * Returns the text as typed, or an empty string when the field is blank.
     */
    public String getDesignDemandInput() {
        return designDemandInput.getText().toString();
    }

    public String getLifeDemandInput() {
        return lifeDemandInput.getText().toString();
    }

    public void setDesignDemand(String demand) {
        designDemandInput.setText(demand);
    }

    public void setHabbitDemand(String habbit) {
        lifeDemandInput.setText(habbit);
    }
}
