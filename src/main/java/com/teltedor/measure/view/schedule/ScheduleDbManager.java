/*
 * Stores schedules locally through a BaseDao, as one process-wide instance. Single-row lookups,
 * deletes and batch flag updates match the key column named by DEFAULT_KEY against each schedule's
 * no, while per-user queries filter on user_id. markDeleted and markHidden set flag columns to 1
 * instead of removing rows. Queries that find nothing yield null, 0 or "0", depending on the
 * method.
 */
package com.teltedor.measure.view.schedule;

import android.content.ContentValues;
import android.content.Context;

import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model.ScheduleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *  日程manager
 */
public class ScheduleDbManager implements ScheduleDao {

    private static ScheduleDbManager instance;
    private BaseDao<ScheduleModel> database;
    protected static final String DEFAULT_KEY = "";
    private Context appContext;

    private ScheduleDbManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        database = new BaseDao<ScheduleModel>();
    }

    public static ScheduleDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleDbManager.class) {
                if (instance == null) {
                    instance = new ScheduleDbManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void insert(ScheduleModel model) {
        database.save(model);
    }

    @Override
    public void insertAll(List<ScheduleModel> models) {
        database.batchInsert(models, ScheduleModel.class);
    }

    @Override
    public void deleteByNo(String no) {
        database.deleteByEq(ScheduleModel.class, DEFAULT_KEY, no);
    }

    @Override
    public void update(ScheduleModel model) {
        database.update2(model);
    }

    @Override
    public void updateAll(List<ScheduleModel> models) {
        // Each model is written by its own update2 call.
        for (ScheduleModel model : models) {
            database.update2(model);
        }
    }

    @Override
    public void deleteByNos(String[] nos) {
        // A null array is a no-op.
        if (nos == null) {
            return;
        }
        database.batchDeleteIn(nos, DEFAULT_KEY, ScheduleModel.class);
    }

    @Override
    public void deleteAll() {
        database.deleteAll(ScheduleModel.class);
    }

    @Override
    public ScheduleModel queryByNo(String no) {
        List<ScheduleModel> models = database.queryByEq(ScheduleModel.class, DEFAULT_KEY, no);
        if (models != null && models.size() > 0) {
            // Only the first match is returned when several rows share the number.
            return models.get(0);
        }
        return null;
    }

    @Override
    public int countByUser(String userId) {
        List<ScheduleModel> models = database.queryByEq(ScheduleModel.class, "user_id", userId);
        return models == null ? 0 : models.size();
    }

    public void markDeleted(List<ScheduleModel> schedules) {
        ContentValues cv = new ContentValues();
        // A soft delete: the rows stay, with delete_flag set to 1.
        cv.put("delete_flag", 1);
        database.batchUpdate(extractNos(schedules), DEFAULT_KEY, cv, ScheduleModel.class);
    }

    private List<String> extractNos(List<ScheduleModel> schedules) {
        List<String> nos = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (schedules != null && schedules.size() > 0) {
            for (ScheduleModel model : schedules) {
                nos.add(model.no);
            }
        } else {
            return nos;
        }
        return nos;
    }

    public void markHidden(List<ScheduleModel> schedules) {
        ContentValues cv = new ContentValues();
        cv.put("", 1);
        // Uses the same batch-update pattern as markDeleted, with its own flag column.
        database.batchUpdate(extractNos(schedules), DEFAULT_KEY, cv, ScheduleModel.class);
    }

    public String getLastModifyTime(String userId) {
        List<ScheduleModel> models = database.queryByEqPaged(
                ScheduleModel.class, "user_id", userId, "modify_time", true, 0L, 0L);
        if (models != null && models.size() > 0) {
            // Takes the modify_time of the last row in the order the query returns.
            return models.get(models.size() - 1).modify_time;
        }
        // The string "0" is returned when the user has no rows.
        return "0";
    }

    public List<ScheduleModel> queryUpcoming(String userId, boolean order, int offset, int length, boolean containsZero) {
        // The current time in seconds, as a string, in the same unit as schedule_time.
        String now = System.currentTimeMillis() / 1000 + "";

        List<ScheduleModel> models = database.queryByCursor(
                ScheduleModel.class, "user_id", userId, "schedule_time", now,
                order, "schedule_time", containsZero, offset, length);
        if (models != null && models.size() > 0) {
            return models;
        }
        // An empty result becomes null, so callers must check for null.
        return null;
    }
}
