/*
 * Registers a user on the Backend server, saves its session on the device, and pumps the main
 * looper until a condition holds. as always asks for an SMS code and reads it from the server
 * output captured off System.out. It then registers, logs in and saves the UserInfo through
 * UserManager, resetting the shared reply before each wait. until is the condition-based
 * counterpart of Backend.await.
 */
package com.teltedor.measure.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A user registered on the Backend (the SMS code read from its log) and logged in on the device. */
public final class Login {
    /**
     * No instances; only the static helpers are used.
     */
    private Login() {
    }

    /** Registers {@code mobile}, logs in and saves the session; returns the user id. */
    public static String as(String mobile) throws Exception {
        // Password derived from the mobile, e.g. pw13900000001.
        String password = "pw" + mobile;
        AtomicReference<Object> reply = new AtomicReference<>();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures the server's standard output, where the SMS code is printed.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            ActiveCodeApi.sendVerifyCode(System.currentTimeMillis() + "", mobile, into(reply), into(reply));
            Backend.await(reply);
        } finally {
            // Restored in finally, even if await throws.
            System.setOut(out);
        }
        Matcher code = Pattern.compile("SMS to " + mobile + ": verification code (\\d+)").matcher(log.toString("UTF-8"));
        // The result is not checked; with no match, group(1) throws IllegalStateException.
        code.find();
        // Cleared so that await waits for the registration reply instead of returning the code
        // reply.
        reply.set(null);
        ActiveCodeApi.registerUser(System.currentTimeMillis() + "", mobile, password, code.group(1), into(reply), into(reply));
        assertEquals("10000", ((ResultMsg<?>) Backend.await(reply)).getcode());
        reply.set(null);
        ActiveCodeApi.requestLogin(System.currentTimeMillis() + "", mobile, password, "", into(reply), into(reply));
        @SuppressWarnings("unchecked")
        UserInfo info = ((ResultMsg<UserInfo>) Backend.await(reply)).getdata();
        new UserManager(RuntimeEnvironment.getApplication()).saveUserInfo(info);
        return info.user_id;
    }

    /** Runs the main looper until {@code done} holds (10 s at most). */
    public static void until(Callable<Boolean> done) throws Exception {
        // The condition is checked before each pump, so one that already holds returns at once;
        // after 10 s it returns without failing and the caller's asserts decide.
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static <T> Both<T> into(AtomicReference<Object> reply) {
        return new Both<>(reply);
    }

    /**
     * One object serves as both listeners, storing the reply or the VolleyError in the same
     * reference.
     */
    private static final class Both<T> implements Response.Listener<T>, Response.ErrorListener {
        private final AtomicReference<Object> reply;

        Both(AtomicReference<Object> reply) {
            this.reply = reply;
        }

        @Override
        public void onResponse(T response) {
            reply.set(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            reply.set(error);
        }
    }
}
