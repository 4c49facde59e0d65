/*
 * Shows past schedules in a pull-to-refresh list with load-more, plus an edit mode for deleting
 * several at once. onCreate wires the views first and then creates the presenter and adapter.
 * Results come back through the presenter callback: a load or refresh replaces scheduleList and
 * hands it to the adapter. A load-more appends to scheduleList and only notifies the adapter, so
 * it relies on the adapter holding that same list. Deletion goes through the presenter, and the
 * screen leaves edit mode only in onSchedulesDeleted.
 */
package com.teltedor.measure.view.schedule;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.widget.DividerDecoration;
import com.teltedor.measure.widget.pull.PullRefreshLayout;
import com.teltedor.measure.widget.pull.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 量房行程列表
 */

public class HistoryScheduleActivity extends BaseActivity implements View.OnClickListener, ScheduleAdapter.OnSelectAllListener, PullRefreshLayout.OnRefreshListener, PullRefreshLayout.OnLoadListener
{
    private TextView rightTextView;
    private View editLayout;
    private XRecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private ScheduleAdapter adapter;
    /**
     * Starts empty and is passed to the adapter in initList. Loads and refreshes replace it;
     * load-more appends to it.
     */
    private List<ScheduleModel> scheduleList = new ArrayList<>();
    /**
     * True while the header button reads "取消" and the delete bar is visible.
     */
    private boolean editMode = false;

    private SchedulePresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_schedule);
        // Must follow initViews, because initList uses recyclerView, refreshLayout and the no-data
        // label through the callbacks.
        initViews();
        initList();
    }


    private void initList()
    {
        presenter = new SchedulePresenter(this, new SchedulePresenter.SchedulePresenterCallback()
        {
            @Override
            public void onSchedulesLoaded(List<ScheduleModel> list, String message)
            {
                super.onSchedulesLoaded(list, message);
                // An empty first load shows the no-data label and leaves the current list
                // untouched.
                if (list != null && list.size() > 0)
                {
                    scheduleList = list;
                    adapter.setSchedules(scheduleList);
                    findViewById(R.id.tv_no_data).setVisibility(View.INVISIBLE);
                } else
                {
                    findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSchedulesDeleted()
            {
                super.onSchedulesDeleted();
                showToast("删除成功");
                // Returns to browsing: unchecks select-all, restores the button text, hides the
                // bar and drops the selected items from the adapter before turning edit mode off.
                selectAllCheckBox.setChecked(false);
                rightTextView.setText("删除");
                editLayout.setVisibility(View.GONE);
                adapter.removeSelected();
                editMode = false;
                adapter.setEditMode(false);
            }

            @Override
            public void onSchedulesRefreshed(List<ScheduleModel> list, String message)
            {
                super.onSchedulesRefreshed(list, message);
                // An empty refresh keeps the existing items, and the refresh indicator is
                // completed in either case.
                if (list != null && list.size() > 0)
                {
                    scheduleList = list;
                    adapter.setSchedules(scheduleList);
                    findViewById(R.id.tv_no_data).setVisibility(View.INVISIBLE);
                }
                refreshLayout.completeRefresh();
            }

            @Override
            public void onMoreSchedulesLoaded(List<ScheduleModel> list, String message)
            {
                super.onMoreSchedulesLoaded(list, message);
                // A non-empty page is appended. An empty page calls setNoMore(true) instead of
                // completeRefresh.
                if (list != null && list.size() > 0)
                {
                    scheduleList.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.completeRefresh();
                } else
                {
                    refreshLayout.setNoMore(true);
                }
            }
        });

        adapter = new ScheduleAdapter(this, scheduleList,true);
        adapter.setOnSelectAllListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The 10 dp divider spacing is converted to pixels for this device.
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL, AppUtils2.dpToPx(10.0F, this), R.color.colorDivider));
        recyclerView.setAdapter(adapter);

        // The first load is issued only after the adapter is attached, because the callback writes
        // to the adapter.
        presenter.loadList();
    }

    private void initViews()
    {

        // Gives the status bar a semi-transparent black colour.
        setStatusBarColor(Color.parseColor("#40000000"));

        ((TextView) findViewById(R.id.tv_title)).setText("历史行程");
        rightTextView = (TextView) findViewById(R.id.tv_right);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        rightTextView.setText("删除");

        findViewById(R.id.iv_back).setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(R.id.rv_content);
        editLayout = findViewById(R.id.ll_edit);
        selectAllCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_select_all);
        selectAllCheckBox.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.house_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_right:
                toggleEditMode();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.cb_select_all:
                adapter.toggleSelectAll();
                break;
            case R.id.tv_delete:
                // The UI updates only after the presenter reports success through
                // onSchedulesDeleted.
                deleteSchedules(adapter.getSelectedSchedules());
                break;
            default:
                break;
        }
    }

    private void deleteSchedules(List<ScheduleModel> list)
    {
        // A null or empty selection shows a toast and sends nothing to the presenter.
        if (list != null && list.size() != 0)
        {
            presenter.deleteSchedules(list);
        } else
        {
            showToast(getResources().getString(R.string.no_delete_schedule));
        }
    }

    private void toggleEditMode()
    {
        // Edit mode cannot be toggled while the list is empty.
        if (scheduleList.size() < 1)
        {
            showToast("没有数据可以编辑");
            return;
        }
        editMode = !editMode;
        if (editMode)
        {
            rightTextView.setText("取消");
            editLayout.setVisibility(View.VISIBLE);
        } else
        {
            // Leaving edit mode also ends any refresh indicator still showing.
            refreshLayout.completeRefresh();
            rightTextView.setText("删除");
            editLayout.setVisibility(View.GONE);
        }
        adapter.setEditMode(editMode);
    }

    @Override
    public void onRefresh()
    {
        presenter.refreshList();
    }

    @Override
    public void onLoadMore()
    {
        // The offset is the number of items already loaded; with 20 shown, this asks for items
        // from 20 onward.
        presenter.loadMore(scheduleList.size());
    }

    @Override
    public void onSelectAllChanged(boolean isChecked)
    {
        // The adapter reports whether all items are selected, and this keeps the checkbox in step.
        selectAllCheckBox.setChecked(isChecked);
    }
}
