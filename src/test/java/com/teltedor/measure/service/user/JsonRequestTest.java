/*
 * Posts a form map through a new Volley queue to the api.example host, which the Backend rule's
 * server answers as this JVM's proxy. It checks that a value holding a space and an ampersand
 * comes back unchanged in the data of a JSONObject reply with code 10000.
 */
package com.teltedor.measure.service.user;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.teltedor.measure.testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void postReachesTheServerByItsPlaceholderHostAndTheEnvelopeIsParsed() throws Exception {
        backend.server.on("/measure/open/echo/", call -> call.ok(Collections.singletonMap("name", call.param("name"))));
        Map<String, String> params = new HashMap<>();
        // An unencoded & would split the field, so an intact echo shows the body was form-encoded.
        params.put("name", "客厅 & 卧室");
        AtomicReference<Object> reply = new AtomicReference<>();
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new JsonRequest(Request.Method.POST,
                "http://api.example/measure/open/echo/", params, reply::set, reply::set));

        // The raw reply is a JSONObject; a VolleyError here would fail the cast.
        JSONObject json = (JSONObject) Backend.await(reply);
        assertEquals("10000", json.getString("code"));
        assertEquals("客厅 & 卧室", json.getJSONObject("data").getString("name"));
    }
}
