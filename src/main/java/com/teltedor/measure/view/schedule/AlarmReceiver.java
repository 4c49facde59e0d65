/*
 * Handles the schedule reminder broadcast. It reads the schedule id from the intent, loads that
 * schedule from ScheduleDbManager, and posts a notification when the reminder moment is at most
 * two minutes away. The reminder moment is the schedule time minus its advance time. All times
 * here are in seconds since the epoch.
 */
package com.teltedor.measure.view.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.teltedor.measure.R;
import com.teltedor.measure.model.ScheduleModel;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.view.main.HomeActivityN;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 量房行程提醒广播接收器
 *
 */

public class AlarmReceiver extends BroadcastReceiver
{
    public static final String TAG = AlarmReceiver.class.getSimpleName();
    public static final String ACTION_SCHEDULE_ALARM = "com.teltedor.measure.SCHEDULE_ALARM";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (ACTION_SCHEDULE_ALARM.equals(action)) {
            //到达提醒时间
            long currentTime = System.currentTimeMillis() / 1000;
            String scheduleId = intent.getStringExtra("scheduleId");
            ScheduleModel schedule = ScheduleDbManager.getInstance(context).queryByNo(scheduleId);
            if (schedule != null) {
                long advanceTime = schedule.getAdvanceTime();
                // A negative advance time means no notification is posted.
                if (advanceTime >= 0) {
                    // For example, schedule 10000, advance 1800 and now 8150 give 50, which is
                    // within 120, so the notification shows. A negative value, meaning the alarm
                    // arrived late, also passes the check.
                    long detalTime = Long.parseLong(schedule.schedule_time) - advanceTime - currentTime;
                    Logger.e(TAG, "detalTime is " + detalTime);
                    if (detalTime <= 2 * 60)//2min误差
                    {
                        showNotification(context, schedule);
                    }
                }
            }
        }

    }

    private void showNotification(Context context, ScheduleModel schedule) {
        Intent alarmIntent = new Intent(context, HomeActivityN.class);
        // Tapping the notification opens HomeActivityN; request code 0 and no flags are used.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, alarmIntent, 0);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        // Converts seconds to milliseconds and formats the value in the device's default time
        // zone.
        String dateStr = format.format(new Date(Long.parseLong(schedule.schedule_time) * 1000));
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.schedule_notification);
        contentView.setTextViewText(R.id.tv_notification_title, "量房宝喊你去量房啦");
        contentView.setTextViewText(R.id.tv_notification_content, String.format("%s-%s-%s", dateStr, schedule.client_name, schedule.client_address));
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("量房行程提醒,注意查收!")
                .setContent(contentView)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent)
                .build();
        // Plain assignment replaces the builder's flags with FLAG_AUTO_CANCEL only, so tapping
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means a new reminder replaces any earlier one still on screen.
        manager.notify(1, notification);
    }


}
