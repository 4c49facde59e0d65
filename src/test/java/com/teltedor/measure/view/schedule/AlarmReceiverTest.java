package com.teltedor.measure.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The schedule alarm's receiver. Its notification path (the schedule looked up by its no, then the
 * 2-minute window) is not reached here: ScheduleDbManager's blanked id column (DEFAULT_KEY "") makes
 * queryByNo throw "Unknown column name ''".
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void theManifestDeliversTheScheduleAlarmToItAndOtherActionsPostNothing() {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AlarmReceiver.ACTION_SCHEDULE_ALARM).setPackage(app.getPackageName()), 0);
        assertEquals(1, receivers.size());
        assertEquals(AlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);

        new AlarmReceiver().onReceive(app, new Intent("other").putExtra("scheduleId", "S1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
