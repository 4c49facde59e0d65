/*
 * Tests entering a member code, typed on UserActiveCodeSetActivity or passed to
 * QrcodeScanActivity's scan callback, against the Backend rule. The first test, not logged in,
 * checks two refusals that must come before any request: an empty field, and a typed code while
 * the connectivity manager reports no active network. For that test, the captured standard output
 * must not contain the muser/active path. The other two log in, submit a code and expect the
 * server's refusal toast, with the user's active flag never set to 1. In the scan case, the
 * scanner must finish with RESULT_CANCELED.
 */
package com.teltedor.measure.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.view.main.QrcodeScanActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** A member code, typed or scanned, goes to the licence server, which never grants one. */
@RunWith(RobolectricTestRunner.class)
public class UserActiveCodeSetActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void anEmptyCodeOrNoNetworkIsRefusedWithNoRequest() throws Exception {
        UserActiveCodeSetActivity screen = Robolectric.setupActivity(UserActiveCodeSetActivity.class);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            // Nothing has been typed yet, so the click must stop at the empty-code toast.
            screen.findViewById(R.id.active).performClick();
            assertEquals("请输入会员码", ShadowToast.getTextOfLatestToast());

            ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network is the no-connection case the screen has to catch before
            // sending.
            shadowOf(network).setActiveNetworkInfo(null);
            ((EditText) screen.findViewById(R.id.et_active_code)).setText("A1B2C3");
            screen.findViewById(R.id.active).performClick();
            assertEquals("请连接网络后再试一次!", ShadowToast.getTextOfLatestToast());
            // Sleeping and then idling the main looper gives any request or posted callback
            // started by the click time to print before the log is checked.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString("UTF-8"), log.toString("UTF-8").contains("muser/active"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aTypedCodeIsRefusedByTheServerAndTheUserStaysInactive() throws Exception {
        Login.as("13900000071");
        final UserActiveCodeSetActivity screen = Robolectric.setupActivity(UserActiveCodeSetActivity.class);
        ((EditText) screen.findViewById(R.id.et_active_code)).setText("A1B2C3");
        screen.findViewById(R.id.active).performClick();
        Login.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("会员码不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Any value but 1 counts as inactive, so the check does not depend on the stored default.
        assertNotEquals(1, new UserManager(RuntimeEnvironment.getApplication()).getUserActive());
    }

    @Test
    public void aScannedCodeGoesTheSameWayAndClosesTheScanner() throws Exception {
        Login.as("13900000072");
        final QrcodeScanActivity scan = Robolectric.setupActivity(QrcodeScanActivity.class);
        // QRCodeView here reports a camera error when opened and never decodes, so the delegate's
        // success callback is called directly with the code.
        scan.onScanQRCodeSuccess("A1B2C3");
        Login.until(scan::isFinishing);

        assertEquals("会员码不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        // The scanner closes even though the server refused the code, and it hands no OK result to
        // its caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertNotEquals(1, new UserManager(RuntimeEnvironment.getApplication()).getUserActive());
    }
}
