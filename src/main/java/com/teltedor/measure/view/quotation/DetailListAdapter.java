/*
 * Shows a list of ServiceModel items, each as a cleaned-up name and a checkbox bound to the item's
 * isChecked flag. The list comes from setItems and is read on every call, so it must be set before
 * the adapter is asked for its count.
 */
package com.teltedor.measure.view.quotation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.quotation.ServiceModel;

import java.util.ArrayList;

class DetailListAdapter extends BaseAdapter {

    private ArrayList<ServiceModel> items;

    /**
     * Keeps the caller's list object itself, so later changes to it show on the next redraw.
     */
    public void setItems(ArrayList<ServiceModel> items) {
        this.items = items;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
        DetailViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(FWApplication.getInstance()).inflate(R.layout.item_add_detail, null);
            holder = new DetailViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.text);
            holder.checkBox = (CheckBox) view.findViewById(R.id.iv_check);
            view.setTag(holder);
        } else {
            holder = (DetailViewHolder) view.getTag();
        }
        // Cleans the name like ClassSelectAdapter does and also drops newlines; a null name skips
        // setting the text.
        String name = items.get(position).name;
        if (name != null) {
            name = name.replace("（", "(");
            name = name.replace("）", ")");
            name = name.replace("　", "");
            name = name.replace(" ", "");
            name = name.replace("\n", "");
            holder.nameText.setText(name);
        }
        // The check state is read from the model on every bind, so a recycled row takes the state
        // of its new item.
        holder.checkBox.setChecked(items.get(position).isChecked);
        return view;
    }

    class DetailViewHolder {
        TextView nameText;
        CheckBox checkBox;
    }
}
