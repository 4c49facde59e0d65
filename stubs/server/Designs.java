/*
 * Part of the backend stand-in (see StubServer): design service orders. Each user's design demands
 * (designdemand/upload/, download/; the styles offered, designdemand/services/; the price rules,
 * designdemand/instruction/), their reference images (designreference/upload/, delete/; at most
 * 9, files kept by Uploads), and orders (designorder/submit/, detail/, pay/, cancel/), kept per
 * house: a house has its latest demand and at most one open order. An order is priced in coins
 * from its demand (PRICES). Billing: paying an order is always refused (10003), so a priced order
 * stays unpaid ("0"). No designer
 * works here, so no order ever gets a design; the evaluation endpoints (designevaluate/upload/,
 * download/) answer for the designs of the user's orders, and design/ (the design's images) is not
 * served. Every call but the reference upload needs the user's current token (else 11111); the
 * upload is signed over the device's file path, which the server can't see, and is taken for the
 * demand's owner (userId) instead.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Designs implements StubServer.Area {

    private static final String API = "/measure/open/";
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final int MAX_REFERENCES = 9;

    /** Order states, as model.design.DesignOrderState numbers them. */
    private static final String ORDERED = "0";
    private static final String SUBMITTED = "6";
    private static final String FINISHED = "8";
    private static final String CANCELLED = "9";

    /** The styles offered: style_no, name. */
    private static final String[][] STYLES = {
            {"S01", "现代简约"}, {"S02", "北欧"}, {"S03", "新中式"}, {"S04", "美式"}, {"S05", "欧式"}, {"S06", "日式"}};

    /** Coins by category: "0" free, "1" per space, "2" the whole house; urgent adds URGENT. */
    private static final String[] CATEGORY_NAMES = {"免费设计", "局部空间设计", "全屋个性设计"};
    private static final int[] PRICES = {0, 300, 2000};
    private static final int URGENT = 500;

    private static final class Demand {
        String no;
        String user;
        String house;
        Map<String, Object> data;
        List<Map<String, Object>> references = new ArrayList<>();
    }

    private static final class Order {
        String no;
        String user;
        String house;
        String demandNo;
        String progress;
        String created;
        String modified;
        Map<String, Object> demand;
        Map<String, Object> fcoin;
        Map<String, Object> design;
        Map<String, Object> evaluation;
    }

    private final Accounts accounts;
    private final Uploads uploads;
    private final Map<String, Demand> demands = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** house number -> its latest demand number, and its open order number */
    private final Map<String, String> houseDemand = new HashMap<>();
    private final Map<String, String> houseOrder = new HashMap<>();
    private int nextNo = 1;

    Designs(Accounts accounts, Uploads uploads) {
        this.accounts = accounts;
        this.uploads = uploads;
    }

    @Override
    public void register(StubServer server) {
        server.on(API + "designdemand/services/", call -> {
            if (session(call) != null) {
                List<Map<String, Object>> styles = new ArrayList<>();
                for (String[] style : STYLES) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("style_no", style[0]);
                    row.put("name", style[1]);
                    styles.add(row);
                }
                call.ok(Collections.singletonMap("styles", GSON.toJson(styles)));
            }
        });
        server.on(API + "designdemand/instruction/", call -> {
            if (session(call) != null) {
                List<Map<String, Object>> rules = new ArrayList<>();
                rules.add(rule(CATEGORY_NAMES[0], "提交需求后由平台审核，审核通过即安排设计师，不收户币。"));
                rules.add(rule(CATEGORY_NAMES[1], "按所选空间计费，每个空间" + PRICES[1] + "户币。"));
                rules.add(rule(CATEGORY_NAMES[2], "整套户型" + PRICES[2] + "户币。"));
                rules.add(rule("加急", "加急订单另收" + URGENT + "户币。"));
                call.ok(Collections.singletonMap("instruction", GSON.toJson(rules)));
            }
        });
        server.on(API + "designdemand/upload/", this::uploadDemand);
        server.on(API + "designdemand/download/", call -> {
            Accounts.User user = session(call);
            Demand demand = user == null ? null : demand(call, user.id);
            if (demand != null) {
                call.ok(Collections.singletonMap("design_demand", GSON.toJson(demandJson(demand))));
            }
        });
        server.on(API + "designreference/upload/", this::uploadReference);
        server.on(API + "designreference/delete/", call -> {
            Accounts.User user = session(call);
            Demand demand = user == null ? null : demand(call, user.id);
            if (demand == null) {
                return;
            }
            synchronized (this) {
                String url = String.valueOf(call.param("url"));
                if (!demand.references.removeIf(image -> url.equals(image.get("url")))) {
                    call.reply("10002", "图片不存在", null);
                    return;
                }
            }
            call.ok(call.param("url"));
        });
        server.on(API + "designorder/detail/", this::orderDetail);
        server.on(API + "designorder/submit/", this::submitOrder);
        server.on(API + "designorder/pay/", call -> {
            Accounts.User user = session(call);
            Order order = user == null ? null : order(call, user.id);
            if (order == null) {
                return;
            }
            if (!ORDERED.equals(order.progress)) {
                call.reply("10002", "订单当前不能支付", null);
            } else if (cost(order) == 0) {
                call.reply("10002", "免费订单无需支付", null);
            } else {
                call.reply("10003", "支付失败，订单未支付", null);
            }
        });
        server.on(API + "designorder/cancel/", call -> {
            Accounts.User user = session(call);
            Order order = user == null ? null : order(call, user.id);
            if (order == null) {
                return;
            }
            synchronized (this) {
                if (!ORDERED.equals(order.progress)) {
                    call.reply("10002", "订单已在处理中，不能取消", null);
                    return;
                }
                order.progress = CANCELLED;
                order.modified = now();
                houseOrder.remove(order.house, order.no);
            }
            call.ok(orderReply(order));
        });
        server.on(API + "designevaluate/download/", call -> {
            Accounts.User user = session(call);
            Order order = user == null ? null : designed(call, user.id);
            if (order != null) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("status", order.evaluation == null && mayEvaluate(order) ? "1" : "0");
                reply.put("evaluation", order.evaluation);
                call.ok(reply);
            }
        });
        server.on(API + "designevaluate/upload/", call -> {
            Accounts.User user = session(call);
            Order order = user == null ? null : designed(call, user.id);
            if (order == null) {
                return;
            }
            Map<String, Object> evaluation = parse(call.param("data"));
            long score = evaluation != null && evaluation.get("score") instanceof Number ? ((Number) evaluation.get("score")).longValue() : 0;
            synchronized (this) {
                if (order.evaluation != null || !mayEvaluate(order)) {
                    call.reply("10002", "该设计不能评价", null);
                    return;
                }
                if (score < 1 || score > 5) {
                    call.reply("10002", "请为设计打分", null);
                    return;
                }
                order.evaluation = evaluation;
            }
            call.ok(Collections.singletonMap("evaluation", evaluation));
        });
    }

    private void uploadDemand(StubServer.Call call) throws IOException {
        Accounts.User user = session(call);
        if (user == null) {
            return;
        }
        Map<String, Object> data = parse(call.param("data"));
        String house = call.param("no");
        String refusal = data == null || house == null || house.isEmpty() ? "参数错误" : check(data);
        if (refusal != null) {
            call.reply("10002", refusal, null);
            return;
        }
        Demand demand;
        synchronized (this) {
            // an empty demand_no makes a new demand; another must be this user's, for this house
            String no = data.get("demand_no") == null ? "" : String.valueOf(data.get("demand_no"));
            demand = demands.get(no);
            if (!no.isEmpty() && (demand == null || !demand.user.equals(user.id) || !demand.house.equals(house))) {
                call.reply("10002", "需求不存在", null);
                return;
            }
            if (demand == null) {
                demand = new Demand();
                demand.no = "D" + String.format("%06d", nextNo++);
                demand.user = user.id;
                demand.house = house;
                demands.put(demand.no, demand);
            }
            // the reference images are the server's, kept by designreference/
            data.remove("reference_image_urls");
            data.put("demand_no", demand.no);
            demand.data = data;
            houseDemand.put(house, demand.no);
        }
        Order draft = new Order();
        draft.demand = demandJson(demand);
        draft.fcoin = price(data);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("demand_no", demand.no);
        reply.put("design_order", GSON.toJson(orderJson(draft)));
        call.ok(reply);
    }

    /** The refusal of a demand, or null: a known style, a category, spaces for "1", a family member. */
    private static String check(Map<String, Object> data) {
        boolean styleKnown = false;
        for (String[] style : STYLES) {
            styleKnown |= style[0].equals(data.get("style_no"));
        }
        if (!styleKnown) {
            return "请选择设计风格";
        }
        int category = category(data);
        if (category < 0) {
            return "请选择设计服务类型！";
        }
        if (category == 1 && size(data.get("design_spaces")) < 1) {
            return "请选择需要设计的空间！";
        }
        if (size(data.get("family_members")) < 1) {
            return "请添加家庭成员！";
        }
        return null;
    }

    private void uploadReference(StubServer.Call call) throws IOException {
        StubServer.Part file = call.files.get("file");
        Demand demand;
        synchronized (this) {
            demand = demands.get(String.valueOf(call.param("demand_no")));
            if (demand == null || !demand.user.equals(call.param("userId")) || !demand.house.equals(call.param("no")) || file == null) {
                call.reply("10002", "需求不存在", null);
                return;
            }
            if (demand.references.size() >= MAX_REFERENCES) {
                call.reply("10002", "最多上传" + MAX_REFERENCES + "张参考图片", null);
                return;
            }
        }
        String url = uploads.keep(call).get(0);
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("state", 1);
        image.put("url", url);
        synchronized (this) {
            demand.references.add(image);
        }
        call.ok(image);
    }

    private void orderDetail(StubServer.Call call) throws IOException {
        Accounts.User user = session(call);
        if (user == null) {
            return;
        }
        String orderNo = call.param("order_no");
        if (orderNo == null || orderNo.isEmpty()) {
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (this) {
                String house = String.valueOf(call.param("no"));
                Demand demand = demands.get(houseDemand.get(house));
                Order order = orders.get(houseOrder.get(house));
                reply.put("demand_no", demand != null && demand.user.equals(user.id) ? demand.no : "");
                reply.put("order_no", order != null && order.user.equals(user.id) ? order.no : "");
            }
            call.ok(reply);
            return;
        }
        Order order = order(call, user.id);
        if (order != null) {
            call.ok(orderReply(order));
        }
    }

    private void submitOrder(StubServer.Call call) throws IOException {
        Accounts.User user = session(call);
        Demand demand = user == null ? null : demand(call, user.id);
        if (demand == null) {
            return;
        }
        Order order = new Order();
        synchronized (this) {
            if (houseOrder.containsKey(demand.house)) {
                call.reply("10002", "该户型已有进行中的订单", null);
                return;
            }
            order.no = "O" + String.format("%06d", nextNo++);
            order.user = user.id;
            order.house = demand.house;
            order.demandNo = demand.no;
            order.progress = ORDERED;
            order.created = now();
            order.modified = order.created;
            order.demand = demandJson(demand);
            order.fcoin = price(demand.data);
            orders.put(order.no, order);
            houseOrder.put(order.house, order.no);
        }
        call.ok(orderReply(order));
    }

    /** The demand named by demand_no of this user and house (no), or null after a refusal. */
    private synchronized Demand demand(StubServer.Call call, String userId) throws IOException {
        Demand demand = demands.get(String.valueOf(call.param("demand_no")));
        if (demand == null || !demand.user.equals(userId) || !demand.house.equals(call.param("no"))) {
            call.reply("10002", "需求不存在", null);
            return null;
        }
        return demand;
    }

    /** The user's order named by order_no, or null after a refusal. */
    private synchronized Order order(StubServer.Call call, String userId) throws IOException {
        Order order = orders.get(String.valueOf(call.param("order_no")));
        if (order == null || !order.user.equals(userId)) {
            call.reply("10002", "订单不存在", null);
            return null;
        }
        return order;
    }

    /** The user's order whose design is design_no, or null after a refusal. */
    private synchronized Order designed(StubServer.Call call, String userId) throws IOException {
        for (Order order : orders.values()) {
            if (order.user.equals(userId) && order.design != null && order.design.get("design_no").equals(call.param("design_no"))) {
                return order;
            }
        }
        call.reply("10002", "设计不存在", null);
        return null;
    }

    private static boolean mayEvaluate(Order order) {
        return SUBMITTED.equals(order.progress) || FINISHED.equals(order.progress);
    }

    private Accounts.User session(StubServer.Call call) throws IOException {
        Accounts.User user = accounts.session(call);
        if (user == null) {
            call.reply(StubServer.EXPIRED, "登录已过期", null);
        }
        return user;
    }

    /** The coins of a demand: fcoin {cost_total, detail [{category, title, fcost}]}. */
    private static Map<String, Object> price(Map<String, Object> data) {
        int category = category(data);
        List<Map<String, Object>> detail = new ArrayList<>();
        int count = category == 1 ? size(data.get("design_spaces")) : 1;
        detail.add(cost(String.valueOf(category), CATEGORY_NAMES[category] + (category == 1 ? " × " + count : ""), PRICES[category] * count));
        if ("1".equals(data.get("urgent"))) {
            detail.add(cost("urgent", "加急", URGENT));
        }
        int total = 0;
        for (Map<String, Object> item : detail) {
            total += (Integer) item.get("fcost");
        }
        Map<String, Object> fcoin = new LinkedHashMap<>();
        fcoin.put("cost_total", total);
        fcoin.put("detail", detail);
        return fcoin;
    }

    private static int cost(Order order) {
        return (Integer) order.fcoin.get("cost_total");
    }

    private static Map<String, Object> cost(String category, String title, int fcost) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("category", category);
        item.put("title", title);
        item.put("fcost", fcost);
        return item;
    }

    private static Map<String, Object> rule(String category, String desc) {
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("category", category);
        rule.put("desc", Arrays.asList(desc));
        return rule;
    }

    private synchronized Map<String, Object> demandJson(Demand demand) {
        Map<String, Object> json = new LinkedHashMap<>(demand.data);
        json.put("reference_image_urls", new ArrayList<>(demand.references));
        return json;
    }

    private static Map<String, Object> orderJson(Order order) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("order_no", order.no == null ? "" : order.no);
        json.put("order_progress", order.progress);
        json.put("create_time", order.created);
        json.put("modify_time", order.modified);
        json.put("design", order.design);
        json.put("design_demand", order.demand);
        json.put("fcoin", order.fcoin);
        return json;
    }

    private synchronized Map<String, Object> orderReply(Order order) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("order_no", order.no);
        reply.put("demand_no", order.demandNo);
        reply.put("design_order", GSON.toJson(orderJson(order)));
        return reply;
    }

    private static int category(Map<String, Object> data) {
        Object category = data.get("category");
        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            if (String.valueOf(i).equals(category)) {
                return i;
            }
        }
        return -1;
    }

    private static int size(Object list) {
        return list instanceof List ? ((List<?>) list).size() : 0;
    }

    private static Map<String, Object> parse(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
