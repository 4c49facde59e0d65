/*
 * Shows the current user's schedules in a pull-to-refresh list and lets the user page through
 * them, refresh, bulk-delete, add new ones and open the history. Data arrives through a
 * SchedulePresenter callback, which replaces or extends scheduleList and pushes it into
 * ScheduleAdapter. The activity and the adapter hold the same list object, so removals made by the
 * adapter and appends from load-more are seen by both. Edit mode swaps the bottom bar from the add
 * button to the delete bar and makes rows selectable. Every onResume reloads the list, and leaving
 * through back starts a background sync of locally stored upcoming entries.
 */
package com.teltedor.measure.view.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.widget.DividerDecoration;
import com.teltedor.measure.widget.pull.PullRefreshLayout;
import com.teltedor.measure.widget.pull.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *  日程管理页面
 */
public class ScheduleActivity extends BaseActivity
        implements View.OnClickListener, ScheduleAdapter.OnSelectAllListener, PullRefreshLayout.OnRefreshListener,
        PullRefreshLayout.OnLoadListener {

    /**
     * Request code for NewScheduleActivity; onActivityResult only reads a result that carries this
     * code.
     */
    private static final int REQUEST_NEW_SCHEDULE = 0;
    private TextView rightText;
    private AppCompatCheckBox selectAllCheckBox;
    private XRecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private View addLayout;
    private View editLayout;
    private SchedulePresenter presenter;
    private ScheduleAdapter adapter;
    /**
     * Schedule returned by NewScheduleActivity; it is set in onActivityResult and consumed by the
     * next full load, which scrolls to it.
     */
    private ScheduleModel pendingSchedule;
    /**
     * initList hands this same instance to ScheduleAdapter, and the load callbacks replace it
     * together with the adapter's reference so both keep pointing at one list.
     */
    private List<ScheduleModel> scheduleList = new ArrayList<>();
    /**
     * Mirrors the adapter's edit mode; toggleEditMode and onSchedulesDeleted keep the two in step.
     */
    private boolean editMode = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        initViews();
        // initViews must run first, because initList uses recyclerView and the callbacks use
        // refreshLayout and the other views it looks up.
        initList();
    }

    private void initList() {
        adapter = new ScheduleAdapter(this, scheduleList, false);
        adapter.setOnSelectAllListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(
                this, LinearLayoutManager.VERTICAL, AppUtils2.dpToPx(10.0F, this), R.color.colorDivider));
        recyclerView.setAdapter(adapter);

        presenter = new SchedulePresenter(this, new SchedulePresenter.SchedulePresenterCallback() {
            @Override
            public void onShowLoading() {
                showLoading("");
            }

            @Override
            public void onHideLoading() {
                hideLoading();
            }

            @Override
            public void onSchedulesLoaded(List<ScheduleModel> schedules, String errorMsg) {
                // A null or empty load shows the empty-data label and leaves the previously shown
                // rows in place.
                if (schedules != null && schedules.size() > 0) {
                    scheduleList = schedules;
                    adapter.setSchedules(schedules);
                    if (pendingSchedule != null) {
                        // indexOf depends on ScheduleModel equality; when the new schedule is not
                        // found it yields -1, which fails the range check, so no scroll happens.
                        int scheduleIndex = scheduleList.indexOf(pendingSchedule);
                        if (scheduleIndex < scheduleList.size() && scheduleIndex > 0) {
                            recyclerView.scrollToPosition(scheduleIndex);
                        }
                        // Cleared after one use so that later reloads, such as the next onResume,
                        // do not scroll again.
                        pendingSchedule = null;
                    }
                    findViewById(R.id.tv_no_data).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSchedulesRefreshed(List<ScheduleModel> schedules, String errorMsg) {
                super.onSchedulesRefreshed(schedules, errorMsg);
                // Unlike a full load, an empty refresh result leaves the old rows and the label
                // unchanged; completeRefresh still runs, so the pull indicator stops in either
                // case.
                if (schedules != null && schedules.size() > 0) {
                    scheduleList = schedules;
                    adapter.setSchedules(schedules);
                    findViewById(R.id.tv_no_data).setVisibility(View.INVISIBLE);
                }
                refreshLayout.completeRefresh();
            }

            @Override
            public void onSchedulesDeleted() {
                super.onSchedulesDeleted();
                showToast("");
                selectAllCheckBox.setChecked(false);
                rightText.setText("");
                editLayout.setVisibility(View.INVISIBLE);
                // removeSelected must come before setEditMode(false), because that call clears the
                // selection list that removeSelected removes by.
                adapter.removeSelected();
                editMode = false;
                adapter.setEditMode(false);
            }

            @Override
            public void onMoreSchedulesLoaded(List<ScheduleModel> schedules, String errorMsg) {
                super.onMoreSchedulesLoaded(schedules, errorMsg);
                if (schedules != null && schedules.size() > 0) {
                    // Appends to the shared list instance, so notifyDataSetChanged is enough for
                    // the adapter to show the new page; an empty page instead marks the end with
                    // setNoMore.
                    scheduleList.addAll(schedules);
                    adapter.notifyDataSetChanged();
                } else {
                    refreshLayout.setNoMore(true);
                }
                refreshLayout.completeRefresh();
            }
        });
    }

    private void initViews() {
        setStatusBarColor(Color.parseColor(""));
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("");

        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText("");
        rightText.setTextColor(Color.parseColor(""));
        rightText.setOnClickListener(this);
        rightText.setVisibility(View.VISIBLE);

        TextView rightText2 = (TextView) findViewById(R.id.tv_right_2);
        rightText2.setText("");
        rightText2.setTextColor(Color.parseColor(""));
        rightText2.setOnClickListener(this);
        rightText2.setVisibility(View.VISIBLE);

        findViewById(R.id.iv_back).setOnClickListener(this);

        addLayout = findViewById(R.id.ll_add_schedule);
        addLayout.setOnClickListener(this);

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                this.toggleEditMode();
                break;
            case R.id.cb_select_all:
                adapter.toggleSelectAll();
                break;
            case R.id.tv_delete:
                // Passes the adapter's live selection list, not a copy.
                deleteSchedules(adapter.getSelectedSchedules());
                break;
            case R.id.ll_add_schedule:
                Intent intent = new Intent(this, NewScheduleActivity.class);
                // The result comes back through onActivityResult, which Android runs before
                // onResume, so the reload started there can scroll to the new schedule.
                startActivityForResult(intent, REQUEST_NEW_SCHEDULE);
                break;
            case R.id.tv_right_2:
                startActivity(new Intent(this, HistoryScheduleActivity.class));
                break;
        }
    }

    private void deleteSchedules(List<ScheduleModel> selectedSchedules) {
        // A null or empty selection shows a hint instead of calling the presenter.
        if (selectedSchedules == null || selectedSchedules.size() == 0) {
            showToast(getResources().getString(R.string.no_delete_schedule));
            return;
        }

        presenter.deleteSchedules(selectedSchedules);
    }

    private void toggleEditMode() {
        // Editing is refused while the list is empty.
        if (scheduleList.size() < 1) {
            showToast("没有数据可以编辑");
            return;
        }
        editMode ^= true;
        if (editMode) {
            rightText.setText("");
            editLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            // In both branches completeRefresh ends any pull in progress before the rows change
            // layout.
            refreshLayout.completeRefresh();
        } else {
            refreshLayout.completeRefresh();
            rightText.setText("");
            editLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        }
        // The adapter clears its selection whenever the mode is set, so each edit session starts
        // with nothing selected.
        adapter.setEditMode(editMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including returns from NewScheduleActivity and
        // HistoryScheduleActivity, so the list is reloaded after each of them.
        presenter.loadSchedules();
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
        // The current row count is the offset of the next page: with 20 rows loaded, the presenter
        // is passed 20.
        presenter.loadMore(scheduleList.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_SCHEDULE && resultCode == RESULT_OK) {
            // NewScheduleActivity returns the saved schedule as a serializable extra under the
            // "data" key.
            pendingSchedule = (ScheduleModel) data.getSerializableExtra("data");
        }
    }

    @Override
    public void onSelectAllChanged(boolean selectAll) {
        // Keeps the header checkbox in step when single-row clicks in the adapter select or
        // deselect every row.
        selectAllCheckBox.setChecked(selectAll);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The sync of local schedules starts after the back navigation has been handed to the
        // framework.
        loadLocalSchedules();
    }

    private void loadLocalSchedules() {
        // The database query runs on a new thread rather than the main thread, and
        // presenter.syncSchedules is called from that thread as well.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // queryUpcoming returns null when nothing matches, hence the null check below.
                List<ScheduleModel> schedules = ScheduleDbManager.getInstance(ScheduleActivity.this)
                        .queryUpcoming(new UserManager(ScheduleActivity.this).getUserId(), false, -1, -1, true);
                List<ScheduleModel> filteredSchedule = new ArrayList<ScheduleModel>();
                if (schedules != null) {
                    for (ScheduleModel schedule : schedules) {
                        // Only entries whose yun_flag is 0 are passed on for syncing.
                        if (schedule.yun_flag == 0) {
                            filteredSchedule.add(schedule);
                        }
                    }
                }
                presenter.syncSchedules(filteredSchedule);
            }
        }).start();
    }
}
