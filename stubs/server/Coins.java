/*
 * Part of the backend stand-in (see StubServer): each user's F-coins (fcoin/remain/,
 * fcoin/order/, fcoin/order/status/, fcoin/instruction/) and action rewards (integrate/add/).
 * A user's coin account opens with the first reward; before that the balance answers 10003. A
 * reward credits the amount its type earns. A recharge order is kept with its user, count and
 * method (0 WeChat, 1 Alipay) and stays unpaid (status 0): billing, no payment service reaches
 * this server, so nothing is ever credited for it. Every call needs the user's current login
 * token, else 11111.
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps balances and recharge orders in memory by user id, and each handler first finds the caller
 * through Accounts.session before it reads or changes them.
 */
final class Coins implements StubServer.Area {

    private static final String API = "/measure/open/";
    private static final Gson GSON = new Gson();
    /** The WeChat app id and merchant key: blank in the app, so blank here. */
    private static final String WECHAT_APP_ID = "";
    private static final String WECHAT_KEY = "";
    private static final String UNPAID = "0";
    /** Coins earned by each reward type (RewardManager's REWARD_* numbers). */
    private static final Map<String, Integer> REWARDS = new LinkedHashMap<>();

    static {
        int[][] amounts = {{2, 20}, {3, 10}, {4, 5}, {5, 10}, {6, 20}, {7, 5}, {8, 5}, {9, 5}, {10, 5},
                {11, 5}, {12, 20}, {13, 20}, {14, 5}, {15, 10}, {16, 20}};
        for (int[] reward : amounts) {
            REWARDS.put(String.valueOf(reward[0]), reward[1]);
        }
    }

    private static final class Order {
        String no;
        String userId;
        long count;
        String method;
        String status = UNPAID;
    }

    private final Accounts accounts;
    private final Map<String, AtomicInteger> balances = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    Coins(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void register(StubServer server) {
        server.on(API + "fcoin/remain/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            AtomicInteger balance = balances.get(user.id);
            if (balance == null) {
                call.reply("10003", "福币账户不存在", null);
            } else {
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("fcoin_remain", balance.get());
                call.ok(data("account", GSON.toJson(account)));
            }
        });
        server.on(API + "fcoin/order/", this::order);
        server.on(API + "fcoin/order/status/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            Order order = orders.get(String.valueOf(call.param("order_no")));
            if (order == null || !order.userId.equals(user.id)) {
                call.reply("10002", "订单不存在", null);
            } else {
                Map<String, Object> status = data("order_no", order.no);
                status.put("status", order.status);
                call.ok(status);
            }
        });
        server.on(API + "fcoin/instruction/", call -> {
            if (session(call) != null) {
                call.ok(data("instruction", GSON.toJson(Arrays.asList(
                        "充值的福币数量须为大于0的整数，可用微信或支付宝支付",
                        "支付完成后福币到账，未支付的订单不到账",
                        "注册、登录、分享、同步户型、设置日程等可获得福币奖励"))));
            }
        });
        server.on(API + "integrate/add/", call -> {
            Accounts.User user = session(call);
            if (user == null) {
                return;
            }
            Integer amount = REWARDS.get(String.valueOf(call.param("type")));
            if (amount == null) {
                call.reply("10002", "奖励类型错误", null);
            } else {
                balances.computeIfAbsent(user.id, id -> new AtomicInteger()).addAndGet(amount);
                call.ok(data("amount", amount));
            }
        });
    }

    private void order(StubServer.Call call) throws IOException {
        Accounts.User user = session(call);
        if (user == null) {
            return;
        }
        long count;
        try {
            count = Long.parseLong(String.valueOf(call.param("count")));
        } catch (NumberFormatException e) {
            count = 0;
        }
        String method = String.valueOf(call.param("method"));
        if (count <= 0 || !(method.equals("0") || method.equals("1"))) {
            call.reply("10002", "参数错误", null);
            return;
        }
        Order order = new Order();
        order.no = String.format("FC%d%04d", System.currentTimeMillis(), nextOrder.getAndIncrement());
        order.userId = user.id;
        order.count = count;
        order.method = method;
        orders.put(order.no, order);
        Map<String, Object> reply = data("order_no", order.no);
        reply.put("method", method);
        if (method.equals("0")) {
            reply.put("order_wechat", GSON.toJson(wechatOrder(order)));
        } else {
            reply.put("order_alipay", "out_trade_no=" + order.no + "&total_amount=" + count + "&subject=福币充值");
        }
        call.ok(reply);
    }

    /** The fields WeChat's app pay takes, signed as WeChat signs them (MD5 of the sorted fields and the key). */
    private static Map<String, Object> wechatOrder(Order order) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WECHAT_APP_ID);
        fields.put("partnerid", "");
        fields.put("prepayid", order.no);
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        // Empty values such as appid and partnerid are joined into the signed string here too,
        // whereas WeChat Pay's own signing leaves out fields whose value is empty.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        Map<String, Object> wechat = new LinkedHashMap<>(fields);
        wechat.put("pkg", wechat.remove("package"));
        wechat.put("sign", md5(signed.append("key=").append(WECHAT_KEY).toString()));
        return wechat;
    }

    private Accounts.User session(StubServer.Call call) throws IOException {
        Accounts.User user = accounts.session(call);
        if (user == null) {
            call.reply(StubServer.EXPIRED, "登录已过期", null);
        }
        return user;
    }

    private static Map<String, Object> data(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
