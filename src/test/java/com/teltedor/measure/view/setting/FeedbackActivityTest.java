/*
 * Drives the feedback screen under Robolectric against the Backend rule and judges it by what the
 * server prints to standard output. The submit helper opens the activity, types the text, and
 * swaps System.out for an in-memory UTF-8 stream around the submit click and the wait for a toast;
 * it returns what was captured. One test expects a log line with the logged-in user's id and the
 * exact text, plus the success toast. The other types only spaces and expects the refusal toast
 * and no feedback line at all.
 */
package com.teltedor.measure.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Settings' feedback: the text reaches the server (its log) under the user; empty text is not sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // Login.as returns the user id, which the server's log line must name.
        String userId = Login.as("13900000021");
        String log = submit("墙体吸附再灵敏一些");
        assertTrue(log, log.contains("feedback from user " + userId + ": 墙体吸附再灵敏一些"));
        assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        Login.as("13900000022");
        // Three spaces rather than an empty string, so the screen must treat whitespace-only text
        // as empty.
        String log = submit("   ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(log, log.contains("feedback"));
    }

    /** Types {@code text} and submits; returns the server's log until the toast. */
    private static String submit(String text) throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        // Cleared so that the wait below can only end on a toast raised by this click.
        ShadowToast.reset();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush with UTF-8 keeps the Chinese text intact, and the finally block restores the
        // real stream even when the wait throws.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            activity.findViewById(R.id.btn_submit).performClick();
            Login.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setOut(out);
        }
        return log.toString("UTF-8");
    }
}
