/*
 * Robolectric tests that follow a user from the launcher, against the fake server of the Backend
 * rule. They go from welcome to the guide to login, check that bad logins are refused, and then go
 * from Home to a new house saved in the local database, its hub and its sketch. The next helper
 * asserts which screen was started and returns the intent, so the following screen can be opened
 * with it. Login drives LoginActivity and reports the error toast or null.
 */
package com.teltedor.measure.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.view.draw.HouseManagerActivity;
import com.teltedor.measure.view.draw.SaveDrawActivity;
import com.teltedor.measure.view.draw.SketchActivity;
import com.teltedor.measure.view.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** From the launcher as a user goes: guide, login, Home with the user's houses, a new house, its hub, its sketch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public Backend backend = new Backend();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns null when the login screen finishes, which the test treats as success. Otherwise it
     * returns the latest toast text. It waits for whichever of the two happens first.
     */
    private static String login(String mobile, String password) throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Login.until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches the adapter's houses in order by their no and returns -1 when none matches.
     */
    private static int position(HouseListAdapter adapter, String no) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (no.equals(adapter.getHouses().get(i).getNo())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void firstLaunchShowsTheGuideWhichLeadsToLogin() {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        LeadFirstActivity guide = open(LeadFirstActivity.class, next(welcome, LeadFirstActivity.class));
        guide.findViewById(R.id.btn_start).performClick();
        next(guide, LoginActivity.class);
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
        Login.as("13900000011");
        LoginActivity empty = open(LoginActivity.class, null);
        ((EditText) empty.findViewById(R.id.et_phone)).setText("13900000011");
        ((EditText) empty.findViewById(R.id.et_password)).setText("");
        empty.findViewById(R.id.btn_login).performClick();
        // With an empty password the button is not left selected and the screen stays open, so
        // nothing was submitted.
        assertFalse(empty.findViewById(R.id.btn_login).isSelected());
        assertFalse(empty.isFinishing());
        assertEquals("用户名或密码错误", login("13900000011", "wrong-password"));
    }

    @Test
    public void loginReachesHomeWhereANewHouseIsListedAndOpensItsHubAndSketch() throws Exception {
        String userId = Login.as("13900000012");
        // With the password built from the number, the login screen finishes, so no toast text
        // comes back.
        assertNull(login("13900000012", "pw13900000012"));

        HomeActivityN home = open(HomeActivityN.class, null);
        home.findViewById(R.id.ll_draw).performClick();
        // The draw entry opens the save form. Saving the community and family number then starts
        // the sketch, carrying the new house's no.
        SaveDrawActivity save = open(SaveDrawActivity.class, next(home, SaveDrawActivity.class));
        ((EditText) save.findViewById(R.id.et_community)).setText("Garden Court");
        ((EditText) save.findViewById(R.id.et_family_num)).setText("12345678901");
        save.findViewById(R.id.btn_save).performClick();
        Intent sketch = next(save, SketchActivity.class);

        // The new house is looked up in the local database by that no. It must keep the community,
        // have an empty description, and belong to the logged-in user; the "" turns the user id
        // into a string.
        List<HouseLayout> rows = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", sketch.getStringExtra("no"));
        assertEquals("Garden Court", rows.get(0).getCommunity_name());
        assertEquals("", rows.get(0).getHl_desc());
        assertEquals(userId, rows.get(0).getUserid() + "");

        home = open(HomeActivityN.class, null);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_content);
        // listed beside the sample house, which the first Home stored in the same second or later
        HouseListAdapter houses = (HouseListAdapter) list.getAdapter();
        // Waits until the new house appears in the second Home's list. onItemClick is then called
        // directly with a null view at its position.
        Login.until(() -> position(houses, sketch.getStringExtra("no")) >= 0);
        home.onItemClick(null, position(houses, sketch.getStringExtra("no")));
        HouseManagerActivity hub = open(HouseManagerActivity.class, next(home, HouseManagerActivity.class));
        hub.findViewById(R.id.ll_sketch_house).performClick();
        assertEquals(sketch.getStringExtra("no"), next(hub, SketchActivity.class).getStringExtra("no"));
    }
}
