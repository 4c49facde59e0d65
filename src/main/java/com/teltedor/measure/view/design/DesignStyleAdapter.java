/*
 * Renders a list of DesignStyleData items, each row showing the style name and a check mark that
 * is visible only while isChecked is true. Rows are reused through a ViewHolder kept in the view
 * tag, so views are looked up only when a row is first inflated.
 */
package com.teltedor.measure.view.design;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignStyleModel;
import com.teltedor.measure.view.quotation.adapter.BaseListAdapter;

import java.util.List;

public class DesignStyleAdapter extends BaseListAdapter {

    public DesignStyleAdapter(Context context, List list) {
        super(context, list);
    }

    public DesignStyleAdapter() {
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_design_item, null);
            holder.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every list element must be a DesignStyleData, since the cast fails for anything else.
        DesignStyleModel.DesignStyleData model = (DesignStyleModel.DesignStyleData) list.get(i);
        holder.nameText.setText(model.name);
        if (model.isChecked) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space in the row, while GONE would free it.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    class ViewHolder {
        TextView nameText;
        ImageView checkIcon;
    }
}
