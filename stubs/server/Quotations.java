/*
 * Part of the backend stand-in (see StubServer): quotation settings and shared quotations. Each
 * city with prices has a default price list (services with their price ranges, discounts, taxes)
 * and room suits (the services a room type gets by default). A user's own list and suits, once
 * uploaded, are kept and handed back instead, and the time of the last upload is the list's modify
 * time. The share page shows the quotation saved with a house (its quotation_data).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Quotations implements StubServer.Area {

    private static final String API = "/measure/open/";
    /** City id, then its price factor: 1211 is the default city, 3511 also prices materials. */
    private static final Map<String, Float> CITIES = new ConcurrentHashMap<>();

    static {
        CITIES.put("1211", 1f);
        CITIES.put("3511", 1.2f);
    }

    // no, name, trade (subtype, as the app sorts them), formula (type), unit, lowest and highest price
    private static final String[][] SERVICES = {
            {"101", "水电开槽布管", "水电", "TN2", "平米", "60", "90"},
            {"102", "卫生间防水处理", "水电", "D1", "平米", "45", "70"},
            {"103", "厨房防水处理", "水电", "D2", "平米", "45", "70"},
            {"201", "地面找平层（厚度≦30mm）", "瓦工", "D", "平米", "25", "40"},
            {"202", "铺地砖（300mm×300mm≦规格≤800mm×800mm）", "瓦工", "D", "平米", "40", "65"},
            {"203", "贴墙砖（窄边≥300mm）", "瓦工", "Q1", "平米", "50", "75"},
            {"204", "安装大理石过门石", "瓦工", "T1", "块", "40", "60"},
            {"301", "安装石膏线（60mm-100mm素线）", "木工", "DZ5", "米", "15", "25"},
            {"302", "石膏板吊顶", "木工", "顶面", "平米", "110", "150"},
            {"401", "墙顶面批挂腻子", "油工", "Q2", "平米", "18", "28"},
            {"402", "墙顶面刷漆人工费", "油工", "Q2", "平米", "12", "20"},
            {"501", "垃圾清运", "其它", "其它F2", "项", "300", "600"},
    };

    // room type (a room gets the suit whose type is part of its name), then the service nos
    private static final String[][] SUITS = {
            {"客厅", "101", "201", "202", "301", "401", "402"},
            {"卧", "101", "201", "202", "301", "401", "402"},
            {"厨房", "103", "202", "203", "204", "302"},
            {"卫", "102", "202", "203", "204", "302"},
            {"阳台", "202", "401", "402"},
            {"其它", "501"},
    };

    private final Accounts accounts;
    private final Houses houses;
    private final Map<String, String> lists = new ConcurrentHashMap<>();
    private final Map<String, String> suits = new ConcurrentHashMap<>();
    private final Map<String, Long> modified = new ConcurrentHashMap<>();

    Quotations(Accounts accounts, Houses houses) {
        this.accounts = accounts;
        this.houses = houses;
    }

    @Override
    public void register(StubServer server) {
        server.on(API + "quotation/chargelist/modifytime/", call -> {
            Accounts.User user = session(call);
            if (user != null) {
                Long time = modified.get(user.id);
                JsonObject data = new JsonObject();
                data.addProperty("timestamp", time == null ? "0" : String.valueOf(time));
                call.ok(data);
            }
        });
        server.on(API + "new-quotation/chargelist/download/", call -> {
            Accounts.User user = session(call);
            if (user != null) {
                String own = lists.get(user.id);
                call.ok(chargeList(own != null ? own : defaultList("1211")));
            }
        });
        server.on(API + "quotation/chargelist/checkcity/", call -> {
            if (session(call) != null) {
                String city = String.valueOf(call.param("city_id"));
                call.ok(CITIES.containsKey(city) ? chargeList(defaultList(city)) : unavailable());
            }
        });
        server.on(API + "new-quotation/servicesuit/download/", call -> {
            Accounts.User user = session(call);
            if (user != null) {
                String own = suits.get(user.id);
                JsonObject data = new JsonObject();
                data.addProperty("servicesuit", own != null ? own : defaultSuits());
                call.ok(data);
            }
        });
        server.on(API + "new-quotation/chargelist/syncdata/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            JsonObject sent = parse(call.param("data"));
            if (sent == null || !sent.has("service_package") || !sent.get("service_package").isJsonArray()) {
                call.reply("10002", "参数错误", null);
                return;
            }
            // the stored list keeps the city, discounts and taxes the user had
            JsonObject list = parse(lists.getOrDefault(user.id, defaultList("1211")));
            list.add("service_package", sent.get("service_package"));
            lists.put(user.id, list.toString());
            modified.put(user.id, System.currentTimeMillis() / 1000);
            call.ok(null);
        });
        server.on(API + "new-quotation/servicesuit/syncdata/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            JsonElement sent = parseAny(call.param("data"));
            if (sent == null || !sent.isJsonArray()) {
                call.reply("10002", "参数错误", null);
                return;
            }
            suits.put(user.id, sent.toString());
            call.ok(null);
        });
        server.on(API + "quotation/share/", call -> {
            Map<String, Object> house = houses.find(String.valueOf(call.param("no")));
            byte[] page = (house == null ? "<html><body>报价单不存在</body></html>" : sharePage(house))
                    .getBytes(StandardCharsets.UTF_8);
            call.send(house == null ? 404 : 200, "text/html; charset=utf-8", page);
        });
    }

    private Accounts.User session(StubServer.Call call) throws IOException {
        Accounts.User user = accounts.session(call);
        if (user == null) {
            call.reply(StubServer.EXPIRED, "登录已失效", null);
        }
        return user;
    }

    private static JsonObject chargeList(String json) {
        JsonObject data = new JsonObject();
        data.addProperty("available", "1");
        data.addProperty("chargelist_data", json);
        return data;
    }

    private static JsonObject unavailable() {
        JsonObject data = new JsonObject();
        data.addProperty("available", "0");
        return data;
    }

    static String defaultList(String city) {
        float factor = CITIES.get(city);
        JsonArray services = new JsonArray();
        for (String[] s : SERVICES) {
            JsonObject service = new JsonObject();
            service.addProperty("no", s[0]);
            service.addProperty("name", s[1]);
            service.addProperty("subtype", s[2]);
            service.addProperty("type", s[3]);
            service.addProperty("unit", s[4]);
            float low = Math.round(Float.parseFloat(s[5]) * factor);
            float high = Math.round(Float.parseFloat(s[6]) * factor);
            JsonArray range = new JsonArray();
            range.add(low);
            range.add(high);
            service.add("price_list", range);
            service.addProperty("price", low);
            service.addProperty("remarks", "");
            if ("3511".equals(city)) {
                JsonArray materials = new JsonArray();
                materials.add(Math.round(low / 2));
                materials.add(Math.round(high / 2));
                service.add("material_price_list", materials);
                service.addProperty("material_price", Math.round(low / 2));
            }
            services.add(service);
        }
        JsonObject list = new JsonObject();
        list.addProperty("city_id", city);
        list.add("service_package", services);
        list.add("discounts", rates("折扣1", 0.9f));
        list.add("taxes", rates("税1", 0.1f));
        return list.toString();
    }

    private static JsonArray rates(String name, float rate) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("rate", rate);
        item.addProperty("state", "0");
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static String defaultSuits() {
        JsonArray array = new JsonArray();
        for (String[] s : SUITS) {
            JsonObject suit = new JsonObject();
            suit.addProperty("room_type", s[0]);
            JsonArray nos = new JsonArray();
            for (int i = 1; i < s.length; i++) {
                nos.add(s[i]);
            }
            suit.add("services", nos);
            array.add(suit);
        }
        return array.toString();
    }

    /** The house's rooms with their items and the total, as saved with the house. */
    private static String sharePage(Map<String, Object> house) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>报价清单</title></head><body>");
        html.append("<h1>").append(escape(house.get("community_name"))).append(' ')
                .append(escape(house.get("ownername"))).append(" 报价清单</h1>");
        JsonObject quotation = parse(house.get("quotation_data") == null ? null : house.get("quotation_data").toString());
        float total = 0;
        if (quotation != null && quotation.has("details") && quotation.get("details").isJsonArray()) {
            for (JsonElement room : quotation.getAsJsonArray("details")) {
                JsonObject r = room.getAsJsonObject();
                html.append("<h2>").append(escape(text(r, "id"))).append("</h2><table>");
                if (r.has("services") && r.get("services").isJsonArray()) {
                    for (JsonElement item : r.getAsJsonArray("services")) {
                        JsonObject s = item.getAsJsonObject();
                        float count = number(s, "count");
                        float sum = (number(s, "price") + number(s, "material_price")) * count;
                        total += sum;
                        html.append("<tr><td>").append(escape(text(s, "name"))).append("</td><td>")
                                .append(count).append(escape(text(s, "unit"))).append("</td><td>")
                                .append(String.format("%.2f", sum)).append("</td></tr>");
                    }
                }
                html.append("</table>");
            }
        }
        html.append("<p>合计：").append(String.format("%.2f", total)).append("元</p></body></html>");
        return html.toString();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static float number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsFloat() : 0;
    }

    private static String escape(Object value) {
        return String.valueOf(value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject parse(String json) {
        JsonElement element = parseAny(json);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonElement parseAny(String json) {
        try {
            return json == null ? null : JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
