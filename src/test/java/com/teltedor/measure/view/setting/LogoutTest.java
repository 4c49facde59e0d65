/*
 * Logs in, builds Home, follows its settings entry into a SettingActivity built from the intent
 * Home started, and taps the exit row. It then waits for a fresh UserManager to report no login,
 * an empty user id and an empty token. Finally it expects a started LoginActivity and both
 * Settings and Home finishing.
 */
package com.teltedor.measure.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltedor.measure.R;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.view.main.HomeActivityN;
import com.teltedor.measure.view.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings' log out, reached from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void logOutClearsTheSessionClosesHomeAndOpensLogin() throws Exception {
        Login.as("13900000403");
        HomeActivityN home = Robolectric.buildActivity(HomeActivityN.class).setup().get();
        // Each getNextStartedActivity call removes one intent, so this empty loop drains whatever
        // Home started on creation; after the settings click, the settings intent is the only one
        // left.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the membership reminder may have opened the member code screen
        }
        home.findViewById(R.id.setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.rl_exit).performClick();

        // Reads the session through the application context once the exit click has been made.
        final UserManager user = new UserManager(RuntimeEnvironment.getApplication());
        Login.until(() -> !user.isLoggedIn() && user.getUserId().isEmpty() && user.getLoginToken().isEmpty());
        assertEquals("", user.getLoginToken());
        assertEquals("", user.getUserId());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // Home must finish too, so logging out leaves no Home screen under the login screen.
        assertTrue(home.isFinishing());
    }
}
