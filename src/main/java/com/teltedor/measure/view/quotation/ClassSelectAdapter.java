/*
 * Lists category names as radio buttons for an AdapterView. Check state lives in checkedMap, keyed
 * by row position. clearChecks sets every current position to false, and getCheckedMap hands out
 * the map itself, so changes made through it appear the next time getView draws.
 */
package com.teltedor.measure.view.quotation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;

import java.util.ArrayList;
import java.util.HashMap;

class ClassSelectAdapter extends BaseAdapter {

    private ArrayList<String> classNames;
    private HashMap<Integer, Boolean> checkedMap;

    ClassSelectAdapter(ArrayList<String> list) {
        classNames = list;
        checkedMap = new HashMap<>();
        clearChecks();
    }

    /**
     * Puts one false entry per current name; getView unboxes checkedMap.get(position), so every
     * drawn position needs an entry.
     */
    void clearChecks() {
        for (int i = 0; i < classNames.size(); i++) {
            checkedMap.put(i, false);
        }
    }

    public HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    @Override public int getCount() {
        return classNames.size();
    }

    @Override public Object getItem(int i) {
        return classNames.get(i);
    }

    @Override public long getItemId(int i) {
        return 0;
    }

    /**
     * Reuses the recycled view through its tag holder. Full-width parentheses become ASCII ones,
     * and both ordinary and full-width spaces are removed from the shown text.
     */
    @Override public View getView(int position, View view, ViewGroup parent) {
        RadioHolder holder;
        if (view == null) {
            view = LayoutInflater.from(FWApplication.getInstance()).inflate(R.layout.item_add_class, null);
            holder = new RadioHolder();
            holder.radio = (RadioButton) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (RadioHolder) view.getTag();
        }
        String str = classNames.get(position);
        str = str.replace("（", "(");
        str = str.replace("）", ")");
        str = str.replace("　", "");
        str = str.replace(" ", "");
        str = str.replace("　", "");
        holder.radio.setText(str);
        holder.radio.setChecked(checkedMap.get(position));
        return view;
    }

    class RadioHolder {
        RadioButton radio;
    }
}
