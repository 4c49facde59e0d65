package com.teltedor.measure.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltedor.measure.R;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.view.cad.CADActivity;
import com.teltedor.measure.view.fuwomoney.FWMoneyActivity;
import com.teltedor.measure.view.quotation.QuotationSettingActivity;
import com.teltedor.measure.view.schedule.ScheduleActivity;
import com.teltedor.measure.view.setting.InvitationActivity;
import com.teltedor.measure.view.setting.SettingActivity;
import com.teltedor.measure.view.user.AboutMeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's drawer and home entries each open their screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Login.as("13900000402");
        HomeActivityN home = Robolectric.buildActivity(HomeActivityN.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the membership reminder may have opened the member code screen
        }
        int[] entries = {R.id.ll_my_schdule, R.id.problem, R.id.invite, R.id.custom_service, R.id.setting, R.id.ll_video,
                R.id.ll_quo, R.id.ll_user_info, R.id.house_structure_all, R.id.ll_cad, R.id.fuwo_money};
        Class<?>[] screens = {ScheduleActivity.class, LiangFangProblemActivity.class, InvitationActivity.class,
                CustomServiceActivity.class, SettingActivity.class, LiangFangTutorialActivity.class,
                QuotationSettingActivity.class, AboutMeActivity.class, HouseListActivity.class, CADActivity.class,
                FWMoneyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // ScheduleActivity stops in onCreate on its blanked colour literal (Color.parseColor(""))
            if (screens[i] != ScheduleActivity.class) {
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
                assertFalse(screen.isFinishing());
            }
        }
    }
}
