/*
 * Part of the backend stand-in (see StubServer): help and feedback. Feedback from a logged-in user
 * is written to the server's log; the measuring courses (each a page served
 * here) and the FAQ are this server's own lists; friend/invite/ is the page a user hands to a
 * peer, naming the inviter.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Help implements StubServer.Area {

    private static final String API = "/measure/open/";
    private static final String[][] COURSES = {
            {"快速上手：新建户型", "新建户型后，沿墙逐段画出房间，输入每段墙长即可生成平面图。"},
            {"蓝牙测距仪连接", "在画图页点击蓝牙按钮，选择测距仪，测得的长度会自动填入当前墙体。"},
            {"门窗与梁柱", "选中墙体后添加门、窗或梁柱，输入离墙角的距离和宽度。"},
    };
    private static final String[][] FAQ = {
            {"户型数据会丢失吗？", "开启自动同步后，保存的户型会上传到云端，换手机登录后可以同步回来。"},
            {"测距仪连接不上怎么办？", "请确认手机蓝牙和定位已打开，测距仪处于蓝牙模式，并靠近手机重试。"},
            {"面积是怎么计算的？", "房间面积按墙体内侧围成的区域计算，扣除柱子所占面积。"},
    };

    private final Accounts accounts;

    Help(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void register(StubServer server) {
        server.on(API + "feedback/", this::feedback);
        server.on(API + "mhouselayout/courses/", call -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < COURSES.length; i++) {
                list.add(item("title", COURSES[i][0], "url", "http://measure.example" + coursePath(i)));
            }
            call.ok(list);
        });
        for (int i = 0; i < COURSES.length; i++) {
            final String[] course = COURSES[i];
            server.on(coursePath(i), call -> html(call, 200, course[0], "<p>" + course[1] + "</p>"));
        }
        server.on(API + "faq/list/", call -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String[] faq : FAQ) {
                list.add(item("question", faq[0], "answer", faq[1]));
            }
            call.ok(list);
        });
        server.on(API + "friend/invite/", this::invite);
    }

    private void feedback(StubServer.Call call) throws IOException {
        Accounts.User user = accounts.session(call);
        String content = call.param("content") == null ? "" : call.param("content").trim();
        if (user == null) {
            call.reply(StubServer.EXPIRED, "请重新登录", null);
        } else if (content.isEmpty()) {
            call.reply("10002", "反馈内容为空", null);
        } else {
            StubServer.log("feedback from user " + user.id + ": " + content);
            call.ok(null);
        }
    }

    /** The inviter's page: their masked number and the way to register. */
    private void invite(StubServer.Call call) throws IOException {
        Accounts.User user = accounts.find(call.param("user_id"));
        if (user == null) {
            html(call, 404, "邀请同行", "<p>邀请链接无效</p>");
            return;
        }
        String mobile = user.mobile.length() > 7
                ? user.mobile.substring(0, 3) + "****" + user.mobile.substring(7) : user.mobile;
        html(call, 200, "邀请同行", "<p>您的同行 " + mobile + " 邀请您使用量房宝量房。</p>"
                + "<p>下载量房宝，用手机号注册即可开始使用。</p>");
    }

    private static String coursePath(int index) {
        return API + "mhouselayout/courses/" + (index + 1) + "/";
    }

    private static Map<String, String> item(String k1, String v1, String k2, String v2) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put(k1, v1);
        item.put(k2, v2);
        return item;
    }

    static void html(StubServer.Call call, int status, String title, String body) throws IOException {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        call.send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
