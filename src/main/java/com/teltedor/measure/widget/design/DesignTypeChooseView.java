/*
 * Inflates a radio group of design types and a list of space check boxes filled with nine default
 * names. Checking the rooms radio shows the spaces, and any other radio hides them. getChooseStyle
 * and setChooseStyle map between radio ids and DesignType. getChooseSpaces and setChooseSpace read
 * and write the checked boxes by their text.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.model.design.DesignType;

import java.util.ArrayList;

/**
 * 功能描述：设计服务类型选择；局部空间设计（类型 1）还要选出需要设计的空间
 */
public class DesignTypeChooseView extends LinearLayout {
    private static final String[] SPACES = {"客厅", "餐厅", "主卧", "次卧", "儿童房", "书房", "厨房", "卫生间", "阳台"};
    private RadioGroup typeGroup;
    private LinearLayout spaceContent;

    public DesignTypeChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_design_type_choose, this);
        typeGroup = (RadioGroup) findViewById(R.id.rg_design_type);
        spaceContent = (LinearLayout) findViewById(R.id.ll_design_spaces);
        for (String space : SPACES) {
            addSpace(space);
        }
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // check() calls from setChooseStyle pass through here as well, so restoring a type
                // also updates the space list's visibility.
                spaceContent.setVisibility(checkedId == R.id.rb_design_rooms ? View.VISIBLE : View.GONE);
            }
        });
    }

    private CheckBox addSpace(String name) {
        CheckBox box = new CheckBox(getContext());
        box.setText(name);
        spaceContent.addView(box);
        return box;
    }

    public DesignType getChooseStyle() {
        int checked = typeGroup.getCheckedRadioButtonId();
        if (checked == R.id.rb_design_rooms) {
            return DesignType.DESIGN_MULI_ROOM;
        }
        if (checked == R.id.rb_design_personal) {
            return DesignType.DESIGN_PERSONAL;
        }
        // When no radio is checked (id -1), the result also falls through to DESIGN_FREE.
        return DesignType.DESIGN_FREE;
    }

    /**
     * category is the type's code, "0" to "2"; anything else leaves the choice as it is.
     */
    public void setChooseStyle(String category) {
        DesignType type;
        try {
            type = DesignType.valueOf(Integer.parseInt(category));
        } catch (NumberFormatException e) {
            type = null;
        }
        if (type == DesignType.DESIGN_FREE) {
            typeGroup.check(R.id.rb_design_free);
        } else if (type == DesignType.DESIGN_MULI_ROOM) {
            typeGroup.check(R.id.rb_design_rooms);
        } else if (type == DesignType.DESIGN_PERSONAL) {
            typeGroup.check(R.id.rb_design_personal);
        }
    }

    public ArrayList<DesignModel.DesignSpace> getChooseSpaces() {
        // Boxes are read in display order and by their label, including ones added by
        // setChooseSpace. They are read even while the space list is hidden.
        ArrayList<DesignModel.DesignSpace> spaces = new ArrayList<>();
        for (int i = 0; i < spaceContent.getChildCount(); i++) {
            CheckBox box = (CheckBox) spaceContent.getChildAt(i);
            if (box.isChecked()) {
                spaces.add(new DesignModel.DesignSpace(box.getText().toString()));
            }
        }
        return spaces;
    }

    /**
     * Checks the spaces named in the list (a name not offered is added) and clears the others.
     */
    public void setChooseSpace(ArrayList<DesignModel.DesignSpace> spaces) {
        // Every box is cleared first, so a null list leaves all of them unchecked.
        for (int i = 0; i < spaceContent.getChildCount(); i++) {
            ((CheckBox) spaceContent.getChildAt(i)).setChecked(false);
        }
        if (spaces == null) {
            return;
        }
        for (DesignModel.DesignSpace space : spaces) {
            CheckBox found = null;
            // If two boxes share a name, the last match wins. A repeated name in the input just
            // checks the same box again.
            for (int i = 0; i < spaceContent.getChildCount(); i++) {
                CheckBox box = (CheckBox) spaceContent.getChildAt(i);
                if (box.getText().toString().equals(space.name)) {
                    found = box;
                }
            }
            if (found == null) {
                // The new box is appended after the defaults and stays for later calls. Input 客厅
                // and 衣帽间 checks the 客厅 box and adds a checked 衣帽间 box at the end.
                found = addSpace(space.name);
            }
            found.setChecked(true);
        }
    }
}
