/*
 * Drives RegisterAndFindActivity in register mode (flag 0) and reset mode (flag 1) against the
 * Backend rule. It reads the SMS verification code from what the server prints to standard output.
 * submit asks for a code, finds the line naming the mobile, types that code or a given wrong one
 * plus the password, submits, and returns the first toast. login returns the reply code of
 * ActiveCodeApi.requestLogin. The tests cover: a register then a login; a wrong code that leaves
 * the number unregistered; a second code request refused as busy; and a reset after which only the
 * new password logs in.
 */
package com.teltedor.measure.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register and reset the password as Login's two links open them (flag 0 and 1). */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndFindActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void registerWithTheSmsCodeFromTheServerLogThenLogIn() throws Exception {
        assertEquals("注册成功,请登录", submit(0, "13900000001", "abc123", null));
        assertEquals("10000", login("13900000001", "abc123"));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheNumberStaysFree() throws Exception {
        // The trailing letter means this can never match a code, since the log pattern captures
        // digits only.
        assertEquals("验证码错误", submit(0, "13900000002", "abc123", "000000x"));
        assertEquals("70001", login("13900000002", "abc123"));
    }

    @Test
    public void aSecondCodeWithinAMinuteIsBusyAndTheSendButtonCanBeTappedAgain() throws Exception {
        // This call sends a real code and then fails on the wrong one, leaving a recent unused
        // code for the number.
        submit(0, "13900000004", "abc123", "000000x");  // a code is sent and left unused
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAndFindActivity.class);
        RegisterAndFindActivity activity = Robolectric.buildActivity(RegisterAndFindActivity.class,
                intent.putExtra("flag", 0)).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText("13900000004");
        ShadowToast.reset();
        activity.findViewById(R.id.tv_send_verify_code).performClick();
        Login.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前发送时忙，请稍后操作", ShadowToast.getTextOfLatestToast());
        // After the busy refusal, the send button must still accept taps.
        assertTrue(activity.findViewById(R.id.tv_send_verify_code).isClickable());
    }

    @Test
    public void resetThePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        // Registers the number first, so the reset has an account to change.
        submit(0, "13900000003", "abc123", null);
        assertEquals("修改成功,请登录", submit(1, "13900000003", "xyz789", null));
        assertEquals("10000", login("13900000003", "xyz789"));
        assertEquals("70001", login("13900000003", "abc123"));
    }

    /**
     * Opens the screen, asks for a code, types it (or {@code code} when given) and the password,
     * submits; returns the last toast once the reply is in.
     */
    private String submit(int flag, String mobile, String password, String code) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAndFindActivity.class);
        RegisterAndFindActivity activity = Robolectric.buildActivity(RegisterAndFindActivity.class,
                intent.putExtra("flag", flag)).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(mobile);

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        // Built on an empty input and reset with the latest log text on each pass; the group
        // captures the code's digits.
        Matcher sent = Pattern.compile("SMS to " + mobile + ": verification code (\\d+)").matcher("");
        try {
            activity.findViewById(R.id.tv_send_verify_code).performClick();
            // Polls for up to 10 seconds, idling the main looper each pass so main-thread
            // callbacks from the send click can run, and stops as soon as the line appears.
            for (long end = System.currentTimeMillis() + 10000;
                 !sent.reset(log.toString("UTF-8")).find() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            System.setOut(out);
        }
        // Checked again because the loop also stops on timeout without a match.
        assertTrue("no SMS code in the server log", sent.reset(log.toString("UTF-8")).find());

        ((EditText) activity.findViewById(R.id.et_identy_code)).setText(code != null ? code : sent.group(1));
        ((EditText) activity.findViewById(R.id.et_register_pwd)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_register).performClick();
        AtomicReference<String> toast = new AtomicReference<>();
        // Idles and then reads the toast on each pass, returning the first toast after the reset,
        // or null if none appears within 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; toast.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            toast.set(ShadowToast.getTextOfLatestToast());
            Thread.sleep(10);
        }
        // The screen must finish exactly when the logged code was used. In this helper a given
        // code is always a wrong one, so a wrong code must keep the screen open.
        assertEquals(code == null, activity.isFinishing());
        return toast.get();
    }

    private static String login(String mobile, String password) throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        // Same request as in the other tests, with anonymous listeners that store the reply code,
        // or "error" on failure.
        ActiveCodeApi.requestLogin(System.currentTimeMillis() + "", mobile, password, "",
                new Response.Listener<ResultMsg<com.teltedor.measure.model.UserInfo>>() {
                    @Override
                    public void onResponse(ResultMsg<com.teltedor.measure.model.UserInfo> msg) {
                        reply.set(msg.getcode());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        reply.set("error");
                    }
                });
        return Backend.await(reply);
    }
}
