/*
 * Part of the backend stand-in (see StubServer): each account's CAD title block info (company
 * name, address, phone, website, drafter name and phone), uploaded as the JSON of model.cad.CadModel
 * in "data" and handed back as that JSON string. A call without the user's current login token
 * gets 11111.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Cad implements StubServer.Area {

    private static final String API = "/measure/open/cad_info/";
    private static final String[] FIELDS = {"companyName", "companyAddress", "companyPhone", "companyWebSite",
            "producerName", "producerPhone"};
    private static final Gson GSON = new Gson();
    private final Accounts accounts;
    private final Map<String, String> infos = new ConcurrentHashMap<>();

    Cad(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void register(StubServer server) {
        server.on(API + "upload/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            Map<String, String> info;
            try {
                info = GSON.fromJson(call.param("data"), new TypeToken<Map<String, String>>() {}.getType());
            } catch (RuntimeException e) {
                info = null;
            }
            if (info == null) {
                call.reply("10002", "参数错误", null);
                return;
            }
            for (String field : FIELDS) {
                String value = info.get(field);
                if (value == null || value.trim().isEmpty()) {
                    call.reply("10002", "缺少" + field, null);
                    return;
                }
            }
            infos.put(user.id, GSON.toJson(info));
            call.ok(null);
        });
        server.on(API + "download", call -> {
            Accounts.User user = session(call);
            if (user != null) {
                call.ok(infos.getOrDefault(user.id, ""));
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
}
