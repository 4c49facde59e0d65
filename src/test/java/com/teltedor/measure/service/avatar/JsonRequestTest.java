/*
 * Checks the avatar JsonRequest on ApiClientBase's shared request queue against a session endpoint
 * on the Backend rule's server. Before each test, the stored JSESSIONID is blanked and a handler
 * is installed. The handler records every Cookie header in order, answers a cookieless request
 * with the session cookie s1 and the echoed name, and answers any request that carries a cookie
 * with StubServer.EXPIRED. Each post blocks in Backend.await until a listener fills its reference,
 * so calls run one after another and cookies.get(i) belongs to the i-th post of the test.
 */
package com.teltedor.measure.service.avatar;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.view.user.LoginActivity;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.util.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** Requests on ApiClientBase's queue, as the API classes make them. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    @Rule
    public final Backend backend = new Backend();
    /**
     * Cookie header of each call in arrival order, with null where none was sent; a new list for
     * each test instance.
     */
    private final List<String> cookies = new ArrayList<>();

    /** A session endpoint: a request without a session gets one, a request with one is told it expired. */
    @Before
    public void sessionEndpoint() {
        PreferenceStore.getInstance().putString("JSESSIONID", "");
        backend.server.on("/measure/open/session/", call -> {
            Headers headers = call.exchange.getRequestHeaders();
            cookies.add(headers.getFirst("Cookie"));
            if (headers.getFirst("Cookie") == null) {
                call.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
                call.ok(Collections.singletonMap("name", call.param("name")));
            } else {
                // Any cookie at all is refused, so only a post sent without one, such as the first
                // of a test, gets a session.
                call.reply(StubServer.EXPIRED, "登录失效", null);
            }
        });
    }

    private ResultMsg<Map<String, String>> post(String body) throws InterruptedException {
        // Holds either the parsed reply or the VolleyError, since both listeners write into it.
        final AtomicReference<Object> reply = new AtomicReference<>();
        Response.Listener<ResultMsg<Map<String, String>>> listener = reply::set;
        ApiClientBase.requestQueue.add(new JsonRequest<ResultMsg<Map<String, String>>>(Request.Method.POST,
                "http://api.example/measure/open/session/", body, listener, reply::set) {
            // The TypeToken subclass keeps the full generic type, ResultMsg of Map, which erasure
            // would otherwise lose, for the reply to be parsed into.
            @Override
            public Type getType2() {
                return new TypeToken<ResultMsg<Map<String, String>>>() {}.getType();
            }
        });
        // A VolleyError in the reference makes this cast throw ClassCastException, and a timeout
        // returns null, so the caller's asserts fail.
        @SuppressWarnings("unchecked")
        ResultMsg<Map<String, String>> result = (ResultMsg<Map<String, String>>) Backend.await(reply);
        return result;
    }

    @Test
    public void replyIsParsedAndTheSessionCookieKept() throws Exception {
        ResultMsg<Map<String, String>> result = post("name=%E5%AE%A2%E5%8E%85");
        assertEquals("10000", result.getcode());
        assertEquals("客厅", result.getdata().get("name"));
        // The s1 from the Set-Cookie header has been stored under JSESSIONID.
        assertEquals("s1", PreferenceStore.getInstance().getString("JSESSIONID", ""));
    }

    @Test
    public void code11111EndsInTheSessionExpiredLogout() throws Exception {
        post("");
        ResultMsg<Map<String, String>> result = post("");
        // The second post carried the s1 saved by the first.
        assertEquals("JSESSIONID=s1", cookies.get(1));
        assertEquals(StubServer.EXPIRED, result.getcode());
        // what the API callers do on this code
        FWApplication.getInstance().forceLogout(FWApplication.getInstance());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(FWApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());

        // After forceLogout the third post goes out with no cookie and is handed a fresh session.
        assertEquals("10000", post("").getcode());
        assertNull(cookies.get(2));
    }
}
