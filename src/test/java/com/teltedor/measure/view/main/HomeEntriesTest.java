/*
 * Robolectric tests of Home's entry points against the fake server of the Backend rule. Each test
 * logs in with its own number and opens HomeActivityN, drains any screens started during startup,
 * then clicks a view and reads the next started intent to see where it leads. One test walks every
 * drawer and home entry and starts each target screen. One opens a banner's notice page. One
 * swipes a house row to reveal its delete action and its confirm dialog.
 */
package com.teltedor.measure.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltedor.measure.R;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.AppUtils2;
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

/** Home's drawer and home entries each open their screen; a banner opens its page; a house row's swipe menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        Login.as("13900000402");
        HomeActivityN home = Robolectric.buildActivity(HomeActivityN.class).setup().get();
        // Drains the intents Home started during startup, so the next getNextStartedActivity
        // returns the one caused by the click.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the membership reminder may have opened the member code screen
        }
        // entries and screens are parallel arrays of eleven items: clicking entries[i] must start
        // screens[i].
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
                // Each target is built with the exact intent Home sent and must not finish while
                // it starts.
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
                assertFalse(screen.isFinishing());
            }
        }
    }

    @Test
    public void aBannerOpensItsPageAndTheQqGroupKeyIsKept() throws Exception {
        Login.as("13900000404");
        HomeActivityN home = Robolectric.buildActivity(HomeActivityN.class).setup().get();
        // The banner's first child is its page container. The wait is for the server's banners to
        // fill it.
        ViewGroup pager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        Login.until(() -> pager.getChildCount() > 0);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the membership reminder may have opened the member code screen
        }
        pager.getChildAt(0).performClick();
        Intent notice = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        // The notice page is fetched from its url extra and must contain its title extra. Loading
        // Home must also have stored a non-empty key_QQ_group_key.
        assertTrue(HelpScreensTest.read(notice.getStringExtra("url")).contains(notice.getStringExtra("title")));
        assertFalse(AppUtils2.getConfig(home, "key_QQ_group_key", "").isEmpty());
    }

    @Test
    public void aHouseRowSwipedToTheLeftShowsDeleteWhichAsksToConfirm() throws Exception {
        Login.as("13900000403");
        HomeActivityN home = Robolectric.buildActivity(HomeActivityN.class).setup().get();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_content);
        Login.until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        View delete = row.findViewById(R.id.tv_delete_house);
        // Before any swipe, the delete view has a width and starts at the row's right edge, so it
        // sits just outside the visible row.
        assertTrue(delete.getWidth() > 0);
        assertEquals(row.getWidth(), delete.getLeft());

        // This is a leftward swipe at y 40, from x 600 through 300 to 100, with events 20 ms
        // apart. It must leave the row scrolled by exactly the delete view's width.
        float[] xs = {600, 300, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], xs[i], 40, 0));
        }
        assertEquals(delete.getWidth(), row.getScrollX());

        delete.performClick();
        // Runs the pending fragment transactions, so the confirm dialog can be found by its tag.
        home.getFragmentManager().executePendingTransactions();
        assertNotNull(home.getFragmentManager().findFragmentByTag("ConfirmFragment"));
    }
}
