/*
 * Robolectric test of the reminders Home shows when the licence server answers that the user is
 * not active. The test logs in and waits for the trial reminder, then checks that it counts 30
 * days. It then clicks the member-code dialog's positive button and expects the activation-code
 * screen to start. Finally it reads the stored user state through a new UserManager.
 */
package com.teltedor.measure.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;

import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.view.setting.UserActiveCodeSetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's membership and trial reminders for the licence server's answer: never active, always expired. */
@RunWith(RobolectricTestRunner.class)
public class MembershipReminderTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void homeAsksForAMemberCodeAndCountsTheTrialWhileTheGateStaysClosed() throws Exception {
        Login.as("13900000421");
        HomeActivityN home = Robolectric.buildActivity(HomeActivityN.class).setup().get();
        // The reminder only appears after the licence answer arrives, so the test waits for the
        // remindDialog fragment.
        Login.until(() -> home.getFragmentManager().findFragmentByTag("remindDialog") != null);

        DialogFragment trial = (DialogFragment) home.getFragmentManager().findFragmentByTag("remindDialog");
        CharSequence text = shadowOf(((AlertDialog) trial.getDialog())).getMessage();
        // The trial reminder's message must state that the trial has 30 days left.
        assertTrue(text.toString().contains("试用期还有30天到期"));
        // Drains the start-up intents, so the intent read after the click is the one the button
        // started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission requests made on start
        }
        DialogFragment member = (DialogFragment) home.getFragmentManager().findFragmentByTag("SetInviteCode");
        ((AlertDialog) member.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's click handler start its screen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserActiveCodeSetActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A fresh UserManager reads the stored state. The user is type 0 and inactive, and is
        // neither a VIP nor a demo user.
        UserManager user = new UserManager(home);
        assertFalse(user.isExpired()); // stored -1: expired
        assertEquals(0, user.getUserType());
        assertEquals(0, user.getUserActive());
        assertFalse(user.isVipType() || user.isDemoUser());
    }
}
