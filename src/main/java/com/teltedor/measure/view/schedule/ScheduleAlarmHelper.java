/*
 * Sets a wake-up alarm that broadcasts a schedule's number ahead of its start time, using one
 * process-wide instance built on the application context.
 */
package com.teltedor.measure.view.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.util.Logger;

public class ScheduleAlarmHelper {

    private static final String LOG_TAG = "";
    private static ScheduleAlarmHelper instance;
    private Context context;
    private AlarmManager alarmManager;

    public static ScheduleAlarmHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleAlarmHelper.class) {
                if (instance == null) {
                    instance = new ScheduleAlarmHelper(context);
                }
            }
        }
        return instance;
    }

    private ScheduleAlarmHelper(Context context) {
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleAlarm(ScheduleModel model) {
        if (model == null) {
            return;
        }
        long time = Long.parseLong(model.schedule_time);
        long now = System.currentTimeMillis() / 1000;
        long advanceTime = model.getAdvanceTime();
        // Times are in seconds, and the alarm is set only when both the schedule and its reminder
        // point lie in the future and the lead time is not negative; for example, schedule 10,000,
        // now 9,000 and lead 600 fire at 9,400 s, which is 9,400,000 ms.
        if (time > now && time - advanceTime > now && advanceTime >= 0) {
            Intent alarmIntent = new Intent();
            alarmIntent.setAction("com.teltedor.measure.SCHEDULE_ALARM");
            alarmIntent.putExtra("scheduleId", model.no);
            // The request code comes from the schedule number, so setting the same schedule again
            // reuses the PendingIntent and AlarmManager replaces the earlier alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, model.no.hashCode(), alarmIntent, 0);
            long alarmTime = (time - advanceTime) * 1000;
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
            Logger.e(LOG_TAG, "set notification success");
        } else {
            Logger.e(LOG_TAG, "time is out ,not need to set notification");
        }
    }
}
