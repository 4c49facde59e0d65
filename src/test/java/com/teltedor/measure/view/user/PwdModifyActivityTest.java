/*
 * Tests changing the password on PwdModifyActivity against the Backend rule. submit builds the
 * activity, fills in the old and new passwords, clears toasts, clicks submit and waits for a
 * toast. login calls ActiveCodeApi.requestLogin and returns the reply code, or "error" when the
 * request fails, through Backend.await. The tests compare codes: 10000 for an accepted login and
 * 70001 for a refused one. With the right old password the screen finishes and only the new
 * password logs in. With a wrong one the screen stays open and the old password still works.
 */
package com.teltedor.measure.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Settings' change password: the old password must be right, then only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class PwdModifyActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theRightOldPasswordChangesItAndOnlyTheNewOneLogsIn() throws Exception {
        Login.as("13900000011");
        PwdModifyActivity activity = submit("pw13900000011", "newpass1");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("10000", login("13900000011", "newpass1"));
        // The old password is now refused, so the change replaced it rather than adding a second
        // one.
        assertEquals("70001", login("13900000011", "pw13900000011"));
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndTheOldOneStays() throws Exception {
        Login.as("13900000012");
        PwdModifyActivity activity = submit("wrong-old", "newpass1");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // A refused change leaves the screen open.
        assertFalse(activity.isFinishing());
        assertEquals("10000", login("13900000012", "pw13900000012"));
    }

    private static PwdModifyActivity submit(String oldPwd, String newPwd) throws Exception {
        PwdModifyActivity activity = Robolectric.buildActivity(PwdModifyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_old_pwd)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.et_new_pwd)).setText(newPwd);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_submit).performClick();
        Login.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    private static String login(String mobile, String password) throws Exception {
        AtomicReference<String> code = new AtomicReference<>();
        ActiveCodeApi.requestLogin(System.currentTimeMillis() + "", mobile, password, "",
                msg -> code.set(((ResultMsg<?>) msg).getcode()), error -> code.set("error"));
        return Backend.await(code);
    }
}
