/*
 * Saves schedules for a user through SchedulePresenter, picks that user's upcoming rows still
 * marked yun_flag 0, and uploads them with syncSchedules. It counts any showMessage call as the
 * server's reply. download then fetches a user's schedules through CalendarApi against the Backend
 * rule and parses the data string into models. The cases check the round trip, separation by user,
 * and a remark with % and +. The last case uses the local ScheduleDbManager alone, with updateAll
 * and countByUser.
 */
package com.teltedor.measure.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.service.calendar.CalendarApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSyncTest {
    @Rule
    public final Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unsyncedSchedulesAreUploadedForTheirUserAndDownloadBack() throws Exception {
        new UserManager(app).setUserId("20003");
        // Epoch seconds one day ahead, the unit schedule_time is stored in.
        long tomorrow = System.currentTimeMillis() / 1000 + 86400;
        // Set only by showMessage; Backend.await returns what was set, and the check needs it
        // non-null.
        final AtomicReference<String> uploaded = new AtomicReference<>();
        SchedulePresenter presenter = new SchedulePresenter(app, new SchedulePresenter.SchedulePresenterCallback() {
            @Override
            public void showMessage(String msg) {
                uploaded.set("replied");
            }
        });
        presenter.save(new ScheduleModel("S1", "张先生", "人民路3号", tomorrow + "", 2, "带卷尺", "1", "1", "20003"), true);
        presenter.save(new ScheduleModel("S2", "赵女士", "中山路5号", tomorrow + 60 + "", 1, "", "1", "1", "20003"), true);

        // what ScheduleActivity syncs when the user leaves it: the user's upcoming rows with yun_flag 0
        List<ScheduleModel> unsynced = new ArrayList<>();
        // -1, -1 returns all upcoming rows for the user, and those with yun_flag 0 are the ones
        // not yet uploaded.
        for (ScheduleModel schedule : ScheduleDbManager.getInstance(app).queryUpcoming("20003", false, -1, -1, true)) {
            if (schedule.yun_flag == 0) {
                unsynced.add(schedule);
            }
        }
        assertEquals(2, unsynced.size());
        presenter.syncSchedules(unsynced);
        assertNotNull(Backend.await(uploaded));

        // The server copy comes back with the same no, name and time, and with yun_flag 1.
        List<ScheduleModel> back = download("20003");
        assertEquals(2, back.size());
        assertEquals("S1", back.get(0).no);
        assertEquals("张先生", back.get(0).client_name);
        assertEquals(tomorrow + "", back.get(0).schedule_time);
        assertEquals(1, back.get(0).yun_flag);
        // Another user's download is empty, so uploads are stored per user.
        assertEquals(0, download("20004").size());
    }

    @Test
    public void aRemarkWithPercentAndPlusSyncsUpAndComesBackUnchanged() throws Exception {
        new UserManager(app).setUserId("20003");
        long tomorrow = System.currentTimeMillis() / 1000 + 86400;
        final AtomicReference<String> replied = new AtomicReference<>();
        SchedulePresenter presenter = new SchedulePresenter(app, new SchedulePresenter.SchedulePresenterCallback() {
            @Override
            public void showMessage(String msg) {
                replied.set("replied");
            }
        });
        // Both % and + change meaning in URL form encoding, so an exact match after download shows
        // the remark was sent and returned unaltered.
        ScheduleModel schedule = new ScheduleModel("S3", "钱先生", "解放路7号", tomorrow + "", 2, "面积50%+阳台", "1", "1", "20003");
        presenter.save(schedule, true);
        presenter.syncSchedules(Collections.singletonList(schedule));
        assertNotNull(Backend.await(replied));

        List<ScheduleModel> back = download("20003");
        assertEquals(1, back.size());
        assertEquals("面积50%+阳台", back.get(0).remark);
    }

    /**
     * An error response throws AssertionError from the error listener. A success reply must have
     * code "10000", and its data string is parsed into models.
     */
    private static List<ScheduleModel> download(String userId) throws InterruptedException {
        final AtomicReference<ResultMsg<String>> reply = new AtomicReference<>();
        CalendarApi.downloadSchedules(userId, "0", new Response.Listener<ResultMsg<String>>() {
            @Override
            public void onResponse(ResultMsg<String> response) {
                reply.set(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        ResultMsg<String> result = Backend.await(reply);
        assertEquals("10000", result.getcode());
        return ScheduleModel.parseScheduleModels(result.getdata());
    }

    @Test
    public void updateAllWritesTheChangedSchedulesAndCountByUserCountsThatUsersOnly() {
        ScheduleDbManager db = ScheduleDbManager.getInstance(app);
        long tomorrow = System.currentTimeMillis() / 1000 + 86400;
        ScheduleModel mine = new ScheduleModel("S20006", "孙女士", "长江路9号", tomorrow + "", 2, "", "1", "1", "20006");
        db.insert(mine);
        db.insert(new ScheduleModel("S20007", "周先生", "黄山路2号", tomorrow + "", 2, "", "1", "1", "20007"));
        // Two rows are stored, but only the one for 20006 is counted.
        assertEquals(1, db.countByUser("20006"));

        mine.remark = "改到下午";
        // The same object, edited in place, is written back; reading the row again shows the new
        // remark.
        db.updateAll(Collections.singletonList(mine));
        assertEquals("改到下午", db.queryUpcoming("20006", false, -1, -1, true).get(0).remark);
    }
}
