package server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Home screen data: the home config (contacts, rangefinder makers, VR entry, banners) and the
 * version check. Each banner is a plain picture of one colour and a page, both served here. The
 * latest version is this server's own setting, read at each check: the system property
 * stub.version when set, else the app's own "1.0", so no update is offered.
 */
final class Home implements StubServer.Area {
    private static final String[][] BANNERS = {
            {"新手量房指南", "新建户型，沿墙逐段画出房间，输入墙长即可生成平面图。", "#2E7D32"},
            {"蓝牙测距仪", "连接蓝牙测距仪后，测得的长度会自动填入当前墙体。", "#1565C0"},
    };

    @Override
    public void register(StubServer server) {
        List<Map<String, String>> banners = new ArrayList<>();
        for (int i = 0; i < BANNERS.length; i++) {
            final String[] banner = BANNERS[i];
            final String path = "/measure/banners/" + (i + 1);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("title", banner[0]);
            item.put("link", "http://measure.example" + path + ".html");
            item.put("pic_url", "http://measure.example" + path + ".png");
            banners.add(item);
            server.on(path + ".html", call -> Help.html(call, 200, banner[0], "<p>" + banner[1] + "</p>"));
            server.on(path + ".png", call -> call.send(200, "image/png", picture(Color.decode(banner[2]))));
        }
        server.on("/measure/open/config/", call -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("wechat_id", "measure_service");
            config.put("qq_group_id", "100000");
            config.put("qq_group_key", "measure100000");
            config.put("phone", "4000000000");
            config.put("instrument_limit", Arrays.asList("ifuwo", "tairui", "xingruida", "weichuang", "maice"));
            config.put("vr_title", "VR设计体验");
            config.put("vr_url", "http://m.vrdesign.example/vr/");
            config.put("android_show_3d", true);
            config.put("banners", banners);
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

    /** A banner picture: 720 × 350, all of one colour. */
    private static byte[] picture(Color color) throws IOException {
        BufferedImage image = new BufferedImage(720, 350, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
