package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The licence server: it never grants. A member code never activates (11026, unknown code), and
 * the membership state it reports is never active and always expired, with the popup asked for.
 * The trial counts from the user's first request here.
 */
final class Licence implements StubServer.Area {
    private final Map<String, Long> firstSeen = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.on("/measure/open/expire_popups", call -> {
            String user = String.valueOf(call.param("user_id"));
            long since = firstSeen.computeIfAbsent(user, u -> System.currentTimeMillis() / 1000);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("current_state", 0);
            info.put("state_message", "会员码未设置");
            info.put("register_date", since);
            info.put("bluetooth_enabled", 0);
            info.put("usertype", 0);
            info.put("active_expired_time", String.valueOf(since));
            info.put("is_user_active", 0);
            info.put("is_expire", "YES");
            info.put("is_popups", "YES");
            call.ok(info);
        });
        StubServer.Handler refuse = call -> call.reply("11026", "会员码不存在", null);
        server.on("/measure/open/accountapi/muser/active/", refuse);
        server.on("/measure/open/accountapi/muser/active/QR/", refuse);
    }
}
