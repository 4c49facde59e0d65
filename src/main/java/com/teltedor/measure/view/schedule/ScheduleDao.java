/*
 * Declares the local persistence operations for schedules, most of them keyed by the schedule
 * number no, plus a per-user count that ScheduleDbManager implements.
 */
package com.teltedor.measure.view.schedule;

import com.teltedor.measure.model.ScheduleModel;

import java.util.List;

public interface ScheduleDao {

    void insert(ScheduleModel model);

    void insertAll(List<ScheduleModel> models);

    void deleteByNo(String no);

    void deleteByNos(String[] nos);

    void deleteAll();

    ScheduleModel queryByNo(String no);

    void update(ScheduleModel model);

    void updateAll(List<ScheduleModel> models);

    int countByUser(String userId);
}
