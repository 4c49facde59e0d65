/*
 * Robolectric tests of the drawer's help screens against the fake server of the Backend rule. The
 * FAQ and tutorial tests fetch the same endpoint the screen loads and take its "data" array as the
 * expected content, then compare it with the list adapter. The customer-service test stores a
 * hotline number in config and checks that the call dialog receives it. The read helper is
 * package-visible because HomeEntriesTest uses it too.
 */
package com.teltedor.measure.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.teltedor.measure.R;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.widget.CallDialog;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/** The drawer's help screens: the FAQ list and the tutorial's courses as the server lists them; customer service. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theFaqListShowsTheServersItems() throws Exception {
        // The expected items come straight from the endpoint the screen calls, so the test follows
        // whatever the fake server returns.
        JSONArray faq = data("http://measure.example/measure/open/faq/list/");
        LiangFangProblemActivity activity = Robolectric.buildActivity(LiangFangProblemActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        // The FAQ adapter is only checked once it is set, which the test waits for after the
        // server's reply.
        Login.until(() -> list.getAdapter() != null);
        assertEquals(faq.length(), list.getAdapter().getCount());
        for (int i = 0; i < faq.length(); i++) {
            // Each adapter item is a map with "question" and "answer" keys, in the same order as
            // the server's array.
            Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(i);
            assertEquals(faq.getJSONObject(i).getString("question"), item.get("question"));
            assertEquals(faq.getJSONObject(i).getString("answer"), item.get("answer"));
        }
    }

    @Test
    public void aTutorialCourseOpensItsPage() throws Exception {
        JSONObject first = data("http://measure.example/measure/open/mhouselayout/courses/").getJSONObject(0);
        LiangFangTutorialActivity activity = Robolectric.buildActivity(LiangFangTutorialActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        // The adapter is read without a null check, so it must exist right after setup. The wait
        // is for its rows to arrive.
        Login.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(first.getString("title"), list.getAdapter().getItem(0));
        // Clicking the first row with a null view must start an ACTION_VIEW intent. The page at
        // its data URL must contain the course title.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(read(opened.getDataString()).contains(first.getString("title")));
    }

    @Test
    public void customServiceCallsTheHotlineFromTheHomeConfig() throws Exception {
        // The hotline is stored under key_kefu_number before the screen starts, so the screen can
        // read it from config.
        AppUtils2.saveConfig(RuntimeEnvironment.getApplication(), "key_kefu_number", "4000000000");
        CustomServiceActivity activity = Robolectric.buildActivity(CustomServiceActivity.class).setup().get();
        activity.findViewById(R.id.call).performClick();
        // Running the main looper lets the dialog fragment's transaction commit before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        CallDialog dialog = (CallDialog) activity.getSupportFragmentManager().findFragmentByTag("call dialog");
        assertEquals("4000000000", dialog.getArguments().getString("phoneNumber"));
    }

    private static JSONArray data(String url) throws Exception {
        return new JSONObject(read(url)).getJSONArray("data");
    }

    /**
     * The "\\A" delimiter makes the Scanner return the whole stream as one token. An empty body
     * would make next() throw NoSuchElementException. The try block closes the stream.
     */
    static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
