package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Home screen data: the home config (contacts, rangefinder makers, VR entry, banners) and the
 * version check. The latest version is this server's own setting, read at each check: the system
 * property stub.version when set, else the app's own "1.0", so no update is offered.
 */
final class Home implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.on("/measure/open/config/", call -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("wechat_id", "measure_service");
            config.put("qq_group_id", "100000");
            config.put("qq_group_key", "");
            config.put("phone", "4000000000");
            config.put("instrument_limit", Arrays.asList("ifuwo", "tairui", "xingruida", "weichuang", "maice"));
            config.put("vr_title", "VR设计体验");
            config.put("vr_url", "http://m.vrdesign.example/vr/");
            config.put("android_show_3d", true);
            config.put("banners", new ArrayList<>());
            call.ok(config);
        });
        server.on("/measure/open/version/check", call -> {
            String latestVersion = System.getProperty("stub.version", "1.0");
            Map<String, Object> apk = new LinkedHashMap<>();
            apk.put("last_version", latestVersion);
            apk.put("update_URL", "http://measure.example/download/lfb-" + latestVersion + ".apk");
            apk.put("update_instruction", "修复已知问题");
            apk.put("if_update", 0);
            call.ok(apk);
        });
    }
}
