/*
 * Part of the backend stand-in (see StubServer): each user's schedules (calendar/upload/,
 * calendar/download/, calendar/delete/). Every call is signed as service.calendar.CalendarApi
 * signs it: the MD5 (upper-case hex, bytes in the platform charset as IdGenerator.md5Hex takes them) of its parameters but sign, plus key, sorted by name and
 * joined as k=v&...; a wrong sign gets 10001. The key is the one the app reads from its native
 * library (AppUtils2.getNativeValue()), blank in this tree. Uploaded rows are kept per user_id,
 * keyed by their no, marked synced (yun_flag 1); a download returns, as a JSON string, the rows
 * whose modify_time (epoch seconds) is after modify_timestamp; a delete drops the given nos.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Schedules implements StubServer.Area {

    private static final String API = "/measure/open/calendar/";
    private static final String KEY = "";
    private static final Gson GSON = new Gson();
    private final Map<String, Map<String, Map<String, Object>>> rows = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.on(API + "upload/", call -> {
            List<Map<String, Object>> saved = signed(call) ? parse(call, new TypeToken<List<Map<String, Object>>>() {}) : null;
            if (saved != null) {
                for (Map<String, Object> row : saved) {
                    if (row.get("no") != null) {
                        row.put("yun_flag", 1);
                        row.put("user_id", call.param("user_id"));
                        schedules(call).put(row.get("no").toString(), row);
                    }
                }
                call.ok(null);
            }
        });
        server.on(API + "download/", call -> {
            if (signed(call)) {
                long after = seconds(call.param("modify_timestamp"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> row : schedules(call).values()) {
                    if (seconds(String.valueOf(row.get("modify_time"))) > after) {
                        list.add(row);
                    }
                }
                call.ok(GSON.toJson(list));
            }
        });
        server.on(API + "delete/", call -> {
            List<String> nos = signed(call) ? parse(call, new TypeToken<List<String>>() {}) : null;
            if (nos != null) {
                schedules(call).keySet().removeAll(nos);
                call.ok(null);
            }
        });
    }

    private boolean signed(StubServer.Call call) throws IOException {
        Map<String, Object> params = new TreeMap<>(call.params);
        Object sign = params.remove("sign");
        params.put("key", KEY);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (call.param("user_id") == null || !md5(query.toString()).equalsIgnoreCase(String.valueOf(sign))) {
            call.reply("10001", "签名错误", null);
            return false;
        }
        return true;
    }

    private <T> T parse(StubServer.Call call, TypeToken<T> type) throws IOException {
        T data;
        try {
            data = GSON.fromJson(call.param("data"), type.getType());
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null) {
            call.reply("10002", "参数错误", null);
        }
        return data;
    }

    private Map<String, Map<String, Object>> schedules(StubServer.Call call) {
        return rows.computeIfAbsent(call.param("user_id"), id -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static long seconds(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032X", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
