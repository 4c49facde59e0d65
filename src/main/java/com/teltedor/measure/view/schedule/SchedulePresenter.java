/*
 * Reads schedules from ScheduleDbManager a page of five at a time and reports them through the
 * callback. The history flag, set by each load and refresh method, picks upcoming or past
 * schedules, and loadMore keeps the mode set last. The refresh methods first fetch server changes,
 * store them and set their alarms, then show the first page even when the fetch fails. save
 * touches only the database, deleteSchedules removes locally and asks the server to remove too,
 * and syncSchedules stores uploaded schedules again as synced.
 */
package com.teltedor.measure.view.schedule;

import android.content.Context;

import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.service.user.UserManager;

import java.util.List;

/**
 * <p>
 *  日程presenter: the schedule screens' list (upcoming, or history with loadList/refreshList) from
 *  ScheduleDbManager a page at a time, saves and deletes there, and syncs with the server through
 *  ScheduleRemoteManager.
 */
public class SchedulePresenter {

    /**
     * Rows per page, for the first page and for each loadMore.
     */
    private static final int PAGE_SIZE = 5;
    private Context context;
    private SchedulePresenterCallback callback;
    private ScheduleDbManager dbManager;
    private ScheduleRemoteManager remoteManager;
    /**
     * Set by every load and refresh; loadMore reuses the last value, so later pages come from the
     * same list.
     */
    private boolean history;

    public SchedulePresenter(Context context, SchedulePresenterCallback callback) {
        this.context = context;
        this.callback = callback;
        dbManager = ScheduleDbManager.getInstance(context);
        remoteManager = ScheduleRemoteManager.getInstance(context);
    }

    /** 未过期的行程, first page */
    public void loadSchedules() {
        // Only this load shows the loading indicator; the query itself runs synchronously between
        // the two calls.
        history = false;
        callback.onShowLoading();
        List<ScheduleModel> schedules = query(0);
        callback.onHideLoading();
        callback.onSchedulesLoaded(schedules, null);
    }

    /** 历史行程, first page */
    public void loadList() {
        history = true;
        callback.onSchedulesLoaded(query(0), null);
    }

    public void refresh() {
        history = false;
        download();
    }

    public void refreshList() {
        history = true;
        download();
    }

    /**
     * Uses the mode of the last load or refresh, with offset passed to the query as it is.
     */
    public void loadMore(int offset) {
        callback.onMoreSchedulesLoaded(query(offset), null);
    }

    public void save(ScheduleModel schedule, boolean isNew) {
        // isNew picks insert or update; neither one uploads.
        if (isNew) {
            dbManager.insert(schedule);
        } else {
            dbManager.update(schedule);
        }
    }

    public void deleteSchedules(List<ScheduleModel> schedules) {
        String[] nos = new String[schedules.size()];
        for (int i = 0; i < nos.length; i++) {
            nos[i] = schedules.get(i).no;
        }
        dbManager.deleteByNos(nos);
        // The server removal has no callback, and onSchedulesDeleted fires at once, whatever the
        // server answers.
        remoteManager.removeSchedules(schedules, null);
        callback.onSchedulesDeleted();
    }

    /** Uploads the given unsynced schedules; the uploaded ones are kept as synced (yun_flag 1). */
    public void syncSchedules(final List<ScheduleModel> schedules) {
        if (schedules == null || schedules.isEmpty()) {
            return;
        }
        remoteManager.uploadSchedules(schedules, new ScheduleRemoteManager.Callback<String, String>() {
            @Override
            public void onSuccess(String result) {
                // Each uploaded schedule is marked synced before insertAll stores them again.
                for (ScheduleModel schedule : schedules) {
                    schedule.yun_flag = 1;
                }
                dbManager.insertAll(schedules);
            }

            @Override
            public void onFailure(String error) {
                // On failure the schedules are left unchanged and only the error is shown.
                callback.showMessage(error);
            }
        });
    }

    /** Merges the schedules changed on the server since the last local change, then shows the first page. */
    private void download() {
        String userId = new UserManager(context).getUserId();
        remoteManager.fetchSchedules(dbManager.getLastModifyTime(userId),
                new ScheduleRemoteManager.Callback<List<ScheduleModel>, String>() {
                    @Override
                    public void onSuccess(List<ScheduleModel> result) {
                        if (result != null) {
                            // Downloaded schedules are stored, and an alarm is set for each one.
                            dbManager.insertAll(result);
                            for (ScheduleModel schedule : result) {
                                ScheduleAlarmHelper.getInstance(context).scheduleAlarm(schedule);
                            }
                        }
                        callback.onSchedulesRefreshed(query(0), null);
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the local first page is still delivered, together with the
                        // error text.
                        callback.onSchedulesRefreshed(query(0), error);
                    }
                });
    }

    private List<ScheduleModel> query(int offset) {
        String userId = new UserManager(context).getUserId();
        // The user id is read anew on each query, so each page is filtered to the current user and
        // mode.
        return dbManager.queryUpcoming(userId, history, offset, PAGE_SIZE, !history);
    }

    /**
     * Every method has an empty default, so a screen overrides only the events it needs.
     */
    public abstract static class SchedulePresenterCallback {

        public void onShowLoading() {
        }

        public void onHideLoading() {
        }

        public void onSchedulesLoaded(List<ScheduleModel> schedules, String errorMsg) {
        }

        public void onSchedulesRefreshed(List<ScheduleModel> schedules, String errorMsg) {
        }

        public void onMoreSchedulesLoaded(List<ScheduleModel> schedules, String errorMsg) {
        }

        public void onSchedulesDeleted() {
        }

        public void showMessage(String msg) {
        }
    }
}
