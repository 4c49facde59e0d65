/*
 * Runs the design service screen of a house against a test backend, signed in as a different user
 * in each test. open starts DesignActivity with the house number and waits for the style list. The
 * tests then fill the demand form, submit it, and read the state back both from the order
 * fragment's views and from the server through DesignEvaluateService. The controller field keeps
 * the built activity so the @After method can pause, stop and destroy it. The last test holds the
 * instruction request open on the backend, so its reply arrives after the page has been left.
 */
package com.teltedor.measure.view.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The design service of a house, opened as HouseManagerActivity.checkAndRequestDesign opens it. */
@RunWith(RobolectricTestRunner.class)
public class DesignActivityTest {
    @Rule
    public final Backend backend = new Backend();

    private ActivityController<DesignActivity> controller;

    /** The screen is closed, so its listeners on the event bus are not left to the next test. */
    @After
    public void close() {
        // Assumes open has run in the test, since only open sets controller.
        controller.pause().stop().destroy();
    }

    @Test
    public void aDemandWithNoStyleOrNoFamilyMemberIsRefused() throws Exception {
        Login.as("13900000301");
        DesignActivity activity = open("H301");
        // Submitting with nothing chosen is refused first for the missing style. Once a style is
        // picked, it is refused for the missing family member.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择设计风格", ShadowToast.getTextOfLatestToast());
        chooseStyle(activity, 0);
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("请添加家庭成员！", ShadowToast.getTextOfLatestToast());
        // An empty demand number from the server shows that neither refused submit created a
        // demand.
        assertEquals("", queryOrderNo("H301").demand_no);
    }

    @Test
    public void aFullDemandIsSubmittedWithItsImageThenOrderedPaymentRefusedAndCancelled() throws Exception {
        Login.as("13900000302");
        final DesignActivity activity = open("H302");
        // Rooms mode with the first and third space boxes ticked. The saved demand is later
        // checked for exactly these two spaces.
        activity.findViewById(R.id.rb_design_rooms).performClick();
        ViewGroup spaces = (ViewGroup) activity.findViewById(R.id.ll_design_spaces);
        ((CheckBox) spaces.getChildAt(0)).setChecked(true);
        ((CheckBox) spaces.getChildAt(2)).setChecked(true);
        chooseStyle(activity, 1);
        ((EditText) activity.findViewById(R.id.et_family_title)).setText("父亲");
        ((EditText) activity.findViewById(R.id.et_family_age)).setText("60");
        // Adds one family member, aged 60, from the two fields above.
        activity.findViewById(R.id.tv_family_add).performClick();
        ((EditText) activity.findViewById(R.id.et_design_demand)).setText("多些收纳");
        pickImage(activity);

        activity.findViewById(R.id.tv_right).performClick();
        // The accepted demand brings up the order fragment, still in its not-yet-submitted state,
        // with a cost of 600.
        Login.until(() -> activity.getTopFragment() instanceof DesignOrderFragment);
        final View order = activity.getTopFragment().getView();
        assertEquals("待提交", text(order, R.id.tv_order_state));
        assertEquals("费用：600户币", text(order, R.id.tv_order_cost));

        // Submitting the order moves the state to 下单, and the second state label shows that
        // payment is awaited. The shown order number must end with the number the server returns.
        order.findViewById(R.id.tv_order_submit).performClick();
        Login.until(() -> "下单".equals(text(order, R.id.tv_order_state)));
        ViewGroup labels = (ViewGroup) order.findViewById(R.id.ll_state_label);
        assertEquals("等待支付", ((TextView) labels.getChildAt(1)).getText().toString());
        DesignModel.DesignOrderNoResp numbers = queryOrderNo("H302");
        assertTrue(text(order, R.id.tv_order_no).endsWith(numbers.order_no));
        // The stored demand carries the typed text, two spaces and the member's age of 60. It also
        // holds one image whose URL starts with http rather than the local file path.
        DesignModel.DesignDemand saved = demand("H302", numbers.demand_no);
        assertEquals("多些收纳", saved.special_demand);
        assertEquals(2, saved.design_spaces.size());
        assertEquals(60, saved.family_members.get(0).age);
        assertEquals(1, saved.reference_image_urls.size());
        assertTrue(saved.reference_image_urls.get(0).url.startsWith("http"));

        // Paying fails on this backend: the failure toast appears and the order keeps its state.
        order.findViewById(R.id.tv_order_pay).performClick();
        Login.until(() -> "支付失败，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下单", text(order, R.id.tv_order_state));

        // Cancelling hides the cancel button and clears the server's order number, while the
        // demand number stays the same.
        order.findViewById(R.id.tv_order_cancel).performClick();
        Login.until(() -> "取消".equals(text(order, R.id.tv_order_state)));
        assertEquals(View.GONE, order.findViewById(R.id.tv_order_cancel).getVisibility());
        assertEquals("", queryOrderNo("H302").order_no);
        assertEquals(numbers.demand_no, queryOrderNo("H302").demand_no);
    }

    @Test
    public void theServiceIntroductionShowsItsRulesAndALeftOneTakesItsLateReply() throws Exception {
        Login.as("13900000303");
        DesignActivity activity = open("H303");
        // First visit: the rules arrive, the list grows beyond one child, and the failure text
        // stays hidden.
        activity.getTopFragment().start(DesignInstructionFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup rules = (ViewGroup) activity.getTopFragment().getView().findViewById(R.id.ll_instruction_content);
        Login.until(() -> rules.getChildCount() > 1);
        assertEquals(View.GONE, rules.findViewById(R.id.tv_fail).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // left again before the reply comes
        final CountDownLatch left = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        // The handler blocks on the latch for up to 10 seconds, so the reply cannot come until the
        // page has been left. An interrupt is turned into an IOException.
        backend.server.on("/measure/open/designdemand/instruction/", call -> {
            try {
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            call.ok(Collections.singletonMap("instruction", "[{\"category\":\"整套设计\",\"desc\":[\"整套户型\"]}]"));
            answered.set(true);
        });
        // Opens the page again and leaves it while its request is still held on the backend.
        activity.getTopFragment().start(DesignInstructionFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getTopFragment() instanceof DesignInstructionFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Releasing the latch lets the handler reply. answered becomes true only after call.ok has
        // run.
        left.countDown();
        Login.until(answered::get);
        // the reply is delivered to the page that was left
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The late reply must not bring the instruction page back on top.
        assertFalse(activity.getTopFragment() instanceof DesignInstructionFragment);
    }

    /** Opens the design service of a house with no demand yet, and waits for the styles. */
    private DesignActivity open(String houseNo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class)
                .putExtra("no", houseNo).putExtra("design_state", 100001);
        controller = Robolectric.buildActivity(DesignActivity.class, intent).setup();
        DesignActivity activity = controller.get();
        // Advances the main looper by one second before the style list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The style list is the second child of design_style_view; its adapter fills once the
        // styles have loaded.
        final ListView styles = (ListView) ((ViewGroup) activity.findViewById(R.id.design_style_view)).getChildAt(1);
        Login.until(() -> styles.getAdapter().getCount() > 0);
        return activity;
    }

    private static void chooseStyle(DesignActivity activity, int position) {
        ListView styles = (ListView) ((ViewGroup) activity.findViewById(R.id.design_style_view)).getChildAt(1);
        // The position is also passed as the row id.
        styles.performItemClick(null, position, position);
    }

    /** Taps the add placeholder and answers the gallery with a picture file. */
    private static void pickImage(Activity activity) throws Exception {
        // Writes a seven-byte file with a .jpg suffix to be returned as the gallery result.
        File picture = File.createTempFile("reference", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        ViewGroup pictures = (ViewGroup) activity.findViewById(R.id.ll_pics_content);
        // Tapping the first child's image opens the gallery for a result. That captured intent is
        // answered with RESULT_OK and the file's Uri, after which the row holds two children.
        pictures.getChildAt(0).findViewById(R.id.img_show).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(2, pictures.getChildCount());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static DesignModel.DesignOrderNoResp queryOrderNo(String houseNo) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        new DesignEvaluateService().queryOrderNo(houseNo, callback(reply));
        // The cast expects a success. If onFailure fires, the error object is returned instead,
        // and the cast throws ClassCastException unless that object is of this type.
        return (DesignModel.DesignOrderNoResp) Backend.await(reply);
    }

    private static DesignModel.DesignDemand demand(String houseNo, String demandNo) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        new DesignEvaluateService().getDemand(houseNo, demandNo, callback(reply));
        return (DesignModel.DesignDemand) Backend.await(reply);
    }

    private static DesignEvaluateService.DesignCallback callback(final AtomicReference<Object> reply) {
        // Success and failure both fill the same reference, so Backend.await returns either way;
        // callers tell them apart by type.
        return new DesignEvaluateService.DesignCallback() {
            @Override
            public void onSuccess(Object result) {
                reply.set(result);
            }

            @Override
            public void onFailure(Object error) {
                reply.set(error);
            }
        };
    }
}
