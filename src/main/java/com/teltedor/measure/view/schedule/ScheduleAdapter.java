/*
 * Binds ScheduleModel rows into item_schedule views and manages the multi-select state used by the
 * activity's delete mode. The schedules list is held by reference, so removeSelected and appends
 * made by the activity change the same list. selectedList tracks checked rows by ScheduleModel
 * equality. Single-row checkbox clicks update it and report through OnSelectAllListener whether
 * every row is now checked, while toggleSelectAll and setEditMode rebuild or clear it as a whole.
 * Outside edit mode a row click opens NewScheduleActivity for that schedule.
 */
package com.teltedor.measure.view.schedule;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.ScheduleModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 *  日程管理列表adapter
 */
class ScheduleAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ScheduleModel> schedules;
    private boolean editMode = false;
    /**
     * toggleSelectAll flips this flag, so it decides whether the next tap selects every row or
     * clears the selection.
     */
    private boolean allSelected = false;
    private List<ScheduleModel> selectedList = new ArrayList<>();
    private OnSelectAllListener selectAllListener;
    /**
     * Forwarded to NewScheduleActivity with each row click.
     */
    private boolean isHistory;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ScheduleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    ScheduleAdapter(Context context, List<ScheduleModel> schedules, boolean isHistory) {
        this.context = context;
        this.schedules = schedules;
        this.isHistory = isHistory;
    }

    public void setSchedules(List<ScheduleModel> schedules) {
        this.schedules = schedules;
        this.notifyDataSetChanged();
    }

    public ScheduleViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
        return new ScheduleViewHolder(itemView);
    }

    public void bindItem(final ScheduleViewHolder holder, int position) {
        final ScheduleModel model = schedules.get(position);
        // schedule_time holds seconds as a decimal string; multiplying by 1000 gives the
        // milliseconds Date expects, and a non-numeric value makes parseLong throw.
        Date date = new Date(Long.parseLong(model.schedule_time) * 1000);
        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        // The pattern yields 16 characters: the first 11 are the date plus the separating space,
        // and the last 5 are hour and minute.
        holder.dateText.setText(dateString.substring(0, 11));
        holder.timeText.setText(dateString.substring(11));
        holder.nameText.setText("" + model.client_name);
        holder.addressText.setText("" + model.client_address);
        // The remark row is hidden for a null or empty remark.
        if (model.remark != null && !"".equals(model.remark)) {
            holder.remarkText.setVisibility(View.VISIBLE);
        } else {
            holder.remarkText.setVisibility(View.GONE);
        }
        holder.remarkText.setText("" + model.remark);
        if (editMode) {
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectLayout.setVisibility(View.GONE);
        }
        // The check state is read from selectedList on every bind, so recycled views show the
        // right state after notifyDataSetChanged.
        holder.checkBox.setChecked(selectedList.contains(model));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model captured at bind time is toggled into or out of the selection.
                if (selectedList.contains(model)) {
                    selectedList.remove(model);
                } else {
                    selectedList.add(model);
                }
                if (selectAllListener != null) {
                    // allSelected is only updated when a listener is set; with 3 rows, checking
                    // the third reports true, and unchecking any one afterwards reports false.
                    if (selectedList.size() == schedules.size()) {
                        allSelected = true;
                        selectAllListener.onSelectAllChanged(true);
                    } else {
                        allSelected = false;
                        selectAllListener.onSelectAllChanged(false);
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row clicks are ignored while rows are being selected.
                if (editMode) return;
                Intent intent = new Intent(context, NewScheduleActivity.class);
                intent.putExtra("data", model);
                intent.putExtra("isHistory", isHistory);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Every mode change drops the selection and notifies, so the checkboxes and the select
        // column re-render.
        selectedList.clear();
        allSelected = false;
        notifyDataSetChanged();
    }

    void toggleSelectAll() {
        // The flag flips and the selection is rebuilt: every row when it is now true, none when it
        // is false.
        allSelected ^= true;
        selectedList.clear();
        if (allSelected) {
            selectedList.addAll(schedules);
        }
        notifyDataSetChanged();
    }

    List<ScheduleModel> getSelectedSchedules() {
        // Returns the live list, so later selection changes show through to the caller.
        return selectedList;
    }

    public void removeSelected() {
        // Removes rows from the shared list by equality but leaves selectedList as it is; the
        // activity clears it with setEditMode right afterwards.
        schedules.removeAll(selectedList);
        notifyDataSetChanged();
    }

    public void setOnSelectAllListener(OnSelectAllListener selectAllListener) {
        this.selectAllListener = selectAllListener;
    }

    static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        View selectLayout;
        AppCompatCheckBox checkBox;
        TextView dateText;
        TextView timeText;
        TextView nameText;
        TextView addressText;
        TextView remarkText;

        ScheduleViewHolder(View itemView) {
            super(itemView);
            selectLayout = itemView.findViewById(R.id.ll_select);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.cb_select);
            dateText = (TextView) itemView.findViewById(R.id.tv_datetime);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            remarkText = (TextView) itemView.findViewById(R.id.tv_remarks);
        }
    }

    public interface OnSelectAllListener {
        void onSelectAllChanged(boolean selectAll);
    }
}
