/*
 * Robolectric tests of the coin recharge screen, run against the fake server of the Backend rule.
 * Each test logs in with a number of its own, then opens FWMoneyActivity through open, which sets
 * the shared activity field that the amount and balanceIs helpers read, so open must run before
 * them. The tests cover reward toasts and the balance they add, refusal of empty or zero amounts,
 * unpaid results from both the WeChat and Alipay paths, and a paid status that arrives after the
 * screen is destroyed. Waits go through Login.until, with each check repeated as an assertion
 * afterwards.
 */
package com.teltedor.measure.view.fuwomoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.teltedor.measure.R;
import com.teltedor.measure.service.user.RewardManager;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.EventBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @Rule
    public final Backend backend = new Backend();

    private FWMoneyActivity activity;

    /**
     * Clears the Alipay result set by a test, so a "paid" answer cannot carry over into the next
     * test.
     */
    @After
    public void unpaidAgain() {
        PayTask.setResultForTest(null);
    }

    @Test
    public void aRewardPostsItsToastAndTheBalanceShownFromTheServerGrows() throws Exception {
        Login.as("13900000001");
        open("0");
        reward(RewardManager.REWARD_SCHEDULE, "设置日程+5福币");
        reward(RewardManager.REWARD_SYNC_LAYOUT, "同步户型+5福币");
        // Each reward adds 5 as its toast says, so after refreshing from the server the two
        // rewards show F:10 against the starting 0.
        activity.refreshBalance();
        balanceIs("F:10");
    }

    @Test
    public void anEmptyOrZeroAmountIsRefusedBeforeAnyOrder() throws Exception {
        Login.as("13900000002");
        open("0");
        // An empty amount is refused with a toast before Alipay starts. A zero amount on the
        // WeChat path places no order either.
        amount("");
        activity.findViewById(R.id.ll_pay_ali).performClick();
        assertEquals("请输入要充值的福币数量", ShadowToast.getTextOfLatestToast());
        amount("0");
        activity.findViewById(R.id.ll_pay_weixin).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // no order placed: its loading dialog never showed
    }

    @Test
    public void aRechargeThroughEitherPaymentEndsUnpaidAndTheBalanceIsUnchanged() throws Exception {
        Login.as("13900000003");
        // The reward is granted before the screen opens, so the screen's first balance read
        // already shows F:5.
        reward(RewardManager.REWARD_SCHEDULE, "设置日程+5福币");
        open("F:5");
        amount("100");

        activity.findViewById(R.id.ll_pay_weixin).performClick();
        // Waits until the order's loading dialog has closed, which the test takes as the order
        // having been placed.
        Login.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        EventBus.post(32); // back from WeChat: the app asks the server for the order's status
        toastIs("订单未支付");

        // Even when Alipay reports 9000, the toast must read unpaid and the balance must stay F:5.
        PayTask.setResultForTest(Collections.singletonMap("resultStatus", "9000")); // Alipay says paid
        activity.findViewById(R.id.ll_pay_ali).performClick();
        // Waits for a second toast, because the first unpaid toast carries the same text and
        // toastIs alone would pass at once.
        Login.until(() -> ShadowToast.shownToastCount() == 2);
        toastIs("订单未支付");

        activity.refreshBalance();
        balanceIs("F:5");
    }

    @Test
    public void aPaidOrderWhoseStatusComesAfterTheScreenClosedIsStillTold() throws Exception {
        Login.as("13900000004");
        ActivityController<FWMoneyActivity> screen = open("0");
        amount("100");
        activity.findViewById(R.id.ll_pay_weixin).performClick();
        Login.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // From here on the fake server answers the order-status path with status 1, which the
        // screen must report as a successful recharge.
        backend.server.on("/measure/open/fcoin/order/status/", call -> call.ok(Collections.singletonMap("status", "1")));
        EventBus.post(32);
        screen.pause().stop().destroy(); // left before the server answers
        toastIs("充值成功");
    }

    /**
     * Builds and resumes the screen, then waits until its pay views exist and the expected balance
     * shows. Toasts are reset last, so later checks see only toasts raised after opening.
     */
    private ActivityController<FWMoneyActivity> open(String balance) throws Exception {
        ActivityController<FWMoneyActivity> screen = Robolectric.buildActivity(FWMoneyActivity.class).setup();
        activity = screen.get();
        Login.until(() -> activity.findViewById(R.id.ll_pay_ali) != null);
        balanceIs(balance);
        ShadowToast.reset();
        return screen;
    }

    private void amount(String count) {
        ((EditText) activity.findViewById(R.id.edt_recharge_number)).setText(count);
    }

    /**
     * Grants the reward with the application context, not the activity, so it also works before
     * any screen is open, as in the unpaid test.
     */
    private void reward(int type, String toast) throws Exception {
        RewardManager.grantReward(RuntimeEnvironment.getApplication(), type);
        toastIs(toast);
    }

    /**
     * Waits for the text and then asserts it, so a wrong toast fails with both the expected and
     * the actual text.
     */
    private static void toastIs(String text) throws Exception {
        Login.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private void balanceIs(String text) throws Exception {
        TextView balance = (TextView) activity.findViewById(R.id.fwmoney);
        Login.until(() -> text.equals(balance.getText().toString()));
        assertEquals(text, balance.getText().toString());
    }
}
