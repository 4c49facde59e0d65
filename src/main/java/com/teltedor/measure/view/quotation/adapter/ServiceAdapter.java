package com.teltedor.measure.view.quotation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.view.quotation.AddCustomQuotationFragment;
import com.teltedor.measure.view.quotation.QuotationActivity;
import com.teltedor.measure.view.quotation.widget.DeleteConfirmDialog;

import java.util.ArrayList;

import me.yokeyword.fragmentation.e;

/**
 * Going by the casts in the click handlers, context must be a QuotationActivity and an e, and
 * items must be ServiceModel.
 */
public class ServiceAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<Object> items;

    public ServiceAdapter(){}

    public ServiceAdapter(Context context, ArrayList items) {
        this.context = context;
        // The caller's list is kept, not copied, so deletes and adds here change it.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ServiceItemHolder holder = null;
        if (convertView == null) {
            holder = new ServiceItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.quo_add_subitem_content_layout_for_quick, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.sub_item_name_view);
            holder.priceView = (TextView)convertView.findViewById(R.id.sub_item_price_view);
            holder.countView = (TextView)convertView.findViewById(R.id.sub_item_count_view);

            holder.editView = convertView.findViewById(R.id.sub_item_edit_view);
            holder.deleteView = convertView.findViewById(R.id.sub_item_delete_view);
            convertView.setTag(holder);
        } else {
            holder = (ServiceItemHolder)convertView.getTag();
        }


        // Listeners are set again on each bind because a recycled row may now show a different
        // position.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object server = ServiceAdapter.this.getItem(position);

                AddCustomQuotationFragment fragment =
                        AddCustomQuotationFragment.newInstanceFromAdapter(position, (ServiceModel) server, ServiceAdapter.this);

                ((QuotationActivity) context).startFragment(fragment);
            }
        });

        final View itemView = convertView;
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(itemView, position);
            }
        });


        Object object = this.getItem(position);
        if (object instanceof ServiceModel) {
            ServiceModel service = (ServiceModel) object;
            // Full-width parentheses become ASCII, and both ideographic and ASCII spaces are
            // removed: "Wall （A B）" becomes "Wall(AB)".
            String serviceName = service.name.replace("（", "(")
                                             .replace("）", ")")
                                             .replace("　", "")
                                             .replace(" ", "")
                                             .replace("　", "");

            holder.nameView.setText(serviceName);

            // set unit count
            String unit = service.unit;
            float count = service.count;
            // Quantity units show a truncated integer, so a count of 2.7 shows "x2".
            if (AppConfig.UNIT_QUANTITY.contains(unit)) {
                holder.countView.setText("x" + (int)count + unit);
                applyCountColor(holder.countView, count);
            } else {
                if (count == 0) {
                    holder.countView.setText("x0" + unit);
                } else {
                    String countStr = IdGenerator.formatTwoDecimals(count);
                    holder.countView.setText("x" + countStr + unit);
                }
                applyCountColor(holder.countView, count);
            }

            // set service's price, sum labor fee and material price
            float price = service.price;
            float materialPrice = service.material_price;
            // Labor and material prices are summed, and a ".00" ending is dropped: 12 + 3 shows
            // "￥15", while 12.5 shows "￥12.50". The format follows the default locale.
            holder.priceView.setText(String.format("￥%.2f", price + materialPrice).replace(".00", ""));

        }

        return convertView;
    }

    private void applyCountColor(TextView countView, float count) {
        if (count == 0) {
            countView.setTextColor(Color.RED);
        } else {
            countView.setTextColor(Color.parseColor("#999999"));
        }
    }

    private void showDeleteDialog(View view, final int position) {
        DeleteConfirmDialog confirmFragment = new DeleteConfirmDialog();
        confirmFragment.a(((e)context).j(), "DeleteQuoDialogFragment");
        confirmFragment.setListener(new DeleteConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Removes the position captured when the row was bound.
                items.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    public ArrayList getItems() {
        // The empty list returned when items is null is not stored, so adding to it never reaches
        // the adapter.
        return items == null ? new ArrayList() : items;
    }

    public void addItem(Object value) {

        if (items == null) {
           items = new ArrayList();
        }
        items.add(value);
        notifyDataSetChanged();
    }

    public boolean containsItem(Object value) {

        if (value == null || items == null) {
            return items == null || items.size() == 0 ? false : true;
        }

        for (int i = 0; i < items.size() ; i++) {
            if (value instanceof ServiceModel &&
                ((ServiceModel) items.get(i)).no.equals(((ServiceModel) value).no)) {
                return true;
            }
        }
        return  false;
    }

    public void addItems(ArrayList<ServiceModel> vals) {
        if (items == null) {
            items = new ArrayList<Object>();
        }
        // Unlike addItem, this does not call notifyDataSetChanged; the caller must.
        items.addAll(vals);
    }


    class ServiceItemHolder {
        TextView nameView;
        TextView priceView;
        TextView countView;

        View deleteView;
        View editView;
    }
}
