/*
 * Part of the backend stand-in (see StubServer): each account's houses. Saved rows are kept per
 * user, keyed by the house number, stamped with the server's modify time, and listed newest first,
 * a page (offset, limit) at a time, in the field names of model2.HouseLayout. The 3D model zip of a
 * house is kept with it. A call without the user's current login token gets 11111.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Houses implements StubServer.Area {

    private static final String API = "/measure/open/mhouselayout/";
    private static final Gson GSON = new Gson();
    private final Accounts accounts;
    private final Map<String, Map<String, Map<String, Object>>> rows = new ConcurrentHashMap<>();
    private final Map<String, byte[]> models = new ConcurrentHashMap<>();

    Houses(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void register(StubServer server) {
        server.on(API + "list/new/", call -> {
            Accounts.User user = session(call);
            if (user != null) {
                List<Map<String, Object>> list = new ArrayList<>(houses(user).values());
                Collections.sort(list, (a, b) -> String.valueOf(b.get("modify_time")).compareTo(String.valueOf(a.get("modify_time"))));
                int offset = Math.max(0, Math.min(number(call.param("offset")), list.size()));
                int limit = Math.max(0, number(call.param("limit")));
                call.ok(list.subList(offset, Math.min(list.size(), offset + limit)));
            }
        });
        server.on(API + "save/new/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            List<Map<String, Object>> saved;
            try {
                saved = GSON.fromJson(call.param("data"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            } catch (RuntimeException e) {
                saved = null;
            }
            if (saved == null) {
                call.reply("10002", "参数错误", null);
                return;
            }
            List<Object> nos = new ArrayList<>();
            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            for (Map<String, Object> row : saved) {
                Object no = row.get("no");
                if (no == null) {
                    continue;
                }
                // toMap() names two columns differently from HouseLayout's fields
                rename(row, "user_id", "userid");
                rename(row, "houseType", "house_type");
                Map<String, Object> old = houses(user).get(no.toString());
                row.put("userid", Long.parseLong(user.id));
                row.put("yun_flag", 1);
                row.put("create_time", old != null ? old.get("create_time") : now);
                row.put("modify_time", now);
                houses(user).put(no.toString(), row);
                nos.add(no);
            }
            call.ok(nos);
        });
        server.on(API + "delete/new/", call -> {
            Accounts.User user = session(call);
            if (user != null) {
                String no = String.valueOf(call.param("no"));
                models.remove(user.id + "/" + no);
                if (houses(user).remove(no) != null) {
                    call.ok(null);
                } else {
                    call.reply("10003", "户型不存在", null);
                }
            }
        });
        server.on(API + "upload-obj/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            String no = String.valueOf(call.param("no"));
            StubServer.Part file = call.files.get("file");
            if (!houses(user).containsKey(no)) {
                call.reply("10003", "户型不存在", null);
            } else if (file == null || file.data.length == 0) {
                call.reply("10002", "文件为空", null);
            } else {
                models.put(user.id + "/" + no, file.data);
                StubServer.log("3D model of " + no + ": " + file.data.length + " bytes");
                call.ok(null);
            }
        });
    }

    private Accounts.User session(StubServer.Call call) throws IOException {
        Accounts.User user = accounts.session(call);
        if (user == null) {
            call.reply(StubServer.EXPIRED, "登录已失效", null);
        }
        return user;
    }

    private Map<String, Map<String, Object>> houses(Accounts.User user) {
        return rows.computeIfAbsent(user.id, id -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static void rename(Map<String, Object> row, String from, String to) {
        if (row.containsKey(from)) {
            row.put(to, row.remove(from));
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
