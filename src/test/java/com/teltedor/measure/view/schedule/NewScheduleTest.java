/*
 * Drives the new-schedule screen the way a user does: text fields, date and time picker dialogs,
 * the reminder list, and tv_right to save. It then checks the stored rows through the presenter
 * and ScheduleDbManager, and the alarms through Robolectric's shadow alarm manager. The cases are
 * two saved schedules with one alarm each, refusal of a past reminder or an empty field, and
 * editing a stored schedule passed as the "data" extra. A separate case covers the adapter's
 * edit-mode check state. schedule_time is a string of epoch seconds, so each comparison divides it
 * by 60 against milliseconds divided by 60000, matching to the minute.
 */
package com.teltedor.measure.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.service.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NewScheduleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewScheduleIsStoredListedAndItsAlarmSetAheadByTheReminder() {
        // The saved row must carry this user id.
        new UserManager(app).setUserId("20001");
        Calendar when = Calendar.getInstance();
        // Two days ahead keeps the one-hour reminder in the future.
        when.add(Calendar.DAY_OF_MONTH, 2);
        NewScheduleActivity screen = fill("王先生", "长江路8号", when, 10, 30, "提前1小时");
        // A successful save finishes the screen.
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(screen.isFinishing());

        final AtomicReference<List<ScheduleModel>> listed = new AtomicReference<>();
        // listed is read right after loadSchedules returns, so the check relies on the callback
        // having fired during that call.
        new SchedulePresenter(app, new SchedulePresenter.SchedulePresenterCallback() {
            @Override
            public void onSchedulesLoaded(List<ScheduleModel> schedules, String errorMsg) {
                listed.set(schedules);
            }
        }).loadSchedules();
        ScheduleModel saved = listed.get().get(0);
        assertEquals(1, listed.get().size());
        assertEquals("王先生", saved.client_name);
        assertEquals("长江路8号", saved.client_address);
        assertEquals("20001", saved.user_id);
        assertEquals(ScheduleModel.RemindType.TYPE_ONE_HOUR, saved.remind_type);
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 30);
        // The seconds left in when are dropped by the division, so only the date, hour and minute
        // are compared.
        assertEquals(when.getTimeInMillis() / 60000, Long.parseLong(saved.schedule_time) / 60);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger is one hour earlier, in milliseconds: a schedule_time of 1800000000 gives
        // (1800000000 − 3600) × 1000 = 1799996400000.
        assertEquals((Long.parseLong(saved.schedule_time) - 3600) * 1000, alarm.getTriggerAtMs());

        // a second schedule: each keeps its own alarm, and a page of one holds one
        fill("吴女士", "珠江路6号", when, 14, 0, "正点提醒").findViewById(R.id.tv_right).performClick();
        ScheduleDbManager db = ScheduleDbManager.getInstance(app);
        // Offset 0 and size 1 return one row even with two stored, while -1, -1 returns all of
        // them.
        assertEquals(1, db.queryUpcoming("20001", false, 0, 1, true).size());
        Set<String> scheduled = new HashSet<>();
        for (ScheduleModel schedule : db.queryUpcoming("20001", false, -1, -1, true)) {
            scheduled.add(schedule.no);
        }
        Set<String> alarmed = new HashSet<>();
        // Each alarm's PendingIntent carries the schedule's no as scheduleId. Equal sets mean
        // every stored schedule has exactly one alarm.
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            alarmed.add(shadowOf(each.operation).getSavedIntent().getStringExtra("scheduleId"));
        }
        assertEquals(2, scheduled.size());
        assertEquals(scheduled, alarmed);
    }

    @Test
    public void aRowSelectedInEditModeStaysCheckedWhenRebound() {
        ScheduleModel first = new ScheduleModel(), second = new ScheduleModel();
        first.no = "S1";
        second.no = "S2";
        first.schedule_time = second.schedule_time = "1800000000";
        // Two rows share one view holder, which is bound in turn to each position.
        ScheduleAdapter adapter = new ScheduleAdapter(app, new ArrayList<>(Arrays.asList(first, second)), false);
        adapter.setEditMode(true);
        ScheduleAdapter.ScheduleViewHolder row = adapter.inflateItemView(new FrameLayout(app), 0);
        adapter.bindItem(row, 0);
        // The click checks position 0. Binding position 1 must clear the box and binding 0 again
        // must restore it, so the selection follows the position and not the view.
        row.checkBox.performClick();
        adapter.bindItem(row, 1);
        assertFalse(row.checkBox.isChecked());
        adapter.bindItem(row, 0);
        assertTrue(row.checkBox.isChecked());
    }

    @Test
    public void aPastAlarmTimeOrAnEmptyFieldIsRefused() {
        new UserManager(app).setUserId("20002");
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 20);
        // The schedule is 20 minutes ahead with a 30-minute reminder, so the reminder falls 10
        // minutes in the past and is refused.
        NewScheduleActivity screen = fill("李女士", "黄河路1号", soon, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), "提前30分钟");
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("请确保行程日期和提醒时间有效", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 1);
        // An empty name with an otherwise valid time gets the completeness message.
        screen = fill("", "黄河路1号", later, 9, 0, "正点提醒");
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals("请确保信息填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // With no saved rows for the user, queryUpcoming returns null rather than an empty list.
        assertNull(ScheduleDbManager.getInstance(app).queryUpcoming("20002", false, 0, 5, true));
    }

    @Test
    public void anEditedScheduleKeepsItsDateWhenOnlyTheTimeChangesAndTakesADatePickedAfterTheTime() {
        new UserManager(app).setUserId("20005");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        NewScheduleActivity screen = fill("赵先生", "淮河路3号", day, 10, 30, "提前1小时");
        screen.findViewById(R.id.tv_right).performClick();
        ScheduleDbManager db = ScheduleDbManager.getInstance(app);

        // only the time changed: still 3 days ahead
        screen = Robolectric.buildActivity(NewScheduleActivity.class, new Intent(app, NewScheduleActivity.class)
                .putExtra("data", db.queryUpcoming("20005", false, 0, 5, true).get(0))).setup().get();
        // The screen is reopened on the stored row, and only the time picker is used before
        // saving.
        screen.findViewById(R.id.tv_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 45);
        confirm(time);
        screen.findViewById(R.id.tv_right).performClick();
        day.set(Calendar.HOUR_OF_DAY, 15);
        day.set(Calendar.MINUTE, 45);
        // The date stays 3 days ahead, with the time now 15:45.
        assertEquals(day.getTimeInMillis() / 60000, Long.parseLong(db.queryUpcoming("20005", false, 0, 5, true).get(0).schedule_time) / 60);

        // the time picked first, then the date: 5 days ahead at 8:15
        screen = Robolectric.buildActivity(NewScheduleActivity.class, new Intent(app, NewScheduleActivity.class)
                .putExtra("data", db.queryUpcoming("20005", false, 0, 5, true).get(0))).setup().get();
        // Here the time is picked first and the date afterwards; the later date must not undo the
        // 8:15.
        screen.findViewById(R.id.tv_time).performClick();
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 15);
        confirm(time);
        // 3 + 2 gives 5 days ahead.
        day.add(Calendar.DAY_OF_MONTH, 2);
        screen.findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm(date);
        screen.findViewById(R.id.tv_right).performClick();
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 15);
        assertEquals(day.getTimeInMillis() / 60000, Long.parseLong(db.queryUpcoming("20005", false, 0, 5, true).get(0).schedule_time) / 60);
    }

    /** Fills the new-schedule screen as a user does: the fields, the date and time dialogs, the reminder picker. */
    private NewScheduleActivity fill(String name, String address, Calendar day, int hour, int minute, String remind) {
        // Each call opens a new screen, so fill can be used again for a second or refused
        // schedule.
        NewScheduleActivity screen = Robolectric.setupActivity(NewScheduleActivity.class);
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_address)).setText(address);
        // Confirming the date dialog with its positive button is what hands the picked date to the
        // screen.
        screen.findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm(date);
        screen.findViewById(R.id.tv_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        confirm(time);
        // The reminder choices are touchable TextViews in ll_content, and the one whose text
        // equals remind is clicked. The assertion below fails at once if no such choice exists.
        screen.findViewById(R.id.tv_remind).performClick();
        for (View row : screen.findViewById(R.id.ll_content).getTouchables()) {
            if (row instanceof TextView && remind.equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(remind, ((TextView) screen.findViewById(R.id.tv_remind)).getText().toString());
        return screen;
    }

    /**
     * After the positive click the main looper is idled, so the screen's queued callbacks run
     * before the next step.
     */
    private static void confirm(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
