/*
 * Part of the backend stand-in (see StubServer): accounts (register, SMS code, login, reset
 * password, change password, mobile check, profile and avatar update). Passwords are kept as SHA-256 hashes; a sent SMS code is written to the
 * server's log; a code is good once; login's active flag is never set. A login hands out a new
 * token and ends the previous session (see session()).
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every account in memory, indexed both by mobile and by id, and routes each account
 * endpoint to its handler; most handlers first check the request timestamp, and those that need a
 * login match the user_id and token pair against the single token a user holds. Registration and
 * password reset use up the code that sendCode stored, and login replaces the token that
 * session(), byToken() and the other areas look up.
 */
final class Accounts implements StubServer.Area {

    private static final String API = "/measure/open/";
    private static final String AVATARS = "/measure/avatars/";
    private static final long CLOCK_SKEW_MS = 24 * 3600 * 1000L;
    private static final long SMS_INTERVAL_MS = 60 * 1000L;

    static final class User {
        String id;
        String mobile;
        String passwordHash;
        String token;
        long registered;
        String firstName;
        String provinceName = "";
        String city = "";
        StubServer.Part avatar;
    }

    private final Map<String, User> byMobile = new ConcurrentHashMap<>();
    private final Map<String, User> byId = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> smsSent = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;

    /** The user whose current login token the call carries (user_id + token), or null. */
    User session(StubServer.Call call) {
        User user = byId.get(String.valueOf(call.param("user_id")));
        String token = call.param("token");
        return user != null && user.token != null && user.token.equals(token) ? user : null;
    }

    User find(String userId) {
        return userId == null ? null : byId.get(userId);
    }

    /** The user whose current login token is {@code token}, or null. */
    User byToken(String token) {
        for (User user : byId.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public void register(StubServer server) {
        server.on(API + "accountapi/check/mobile", call -> {
            if (clockOk(call)) {
                call.reply(byMobile.containsKey(mobile(call)) ? "11011" : StubServer.OK, "", null);
            }
        });
        server.on(API + "sendmessage/validate/code/", this::sendCode);
        server.on(API + "accountapi/register/", this::registerUser);
        server.on(API + "accountapi/reset/password/", this::resetPassword);
        server.on(API + "accountapi/new-login/", this::login);
        server.on(API + "accountapi/modify/password/", this::modifyPassword);
        server.on(API + "accountapi/userInfo/update/", this::updateUserInfo);
        server.on(API + "accountapi/avatar/update/", this::updateAvatar);
        server.on(AVATARS, call -> {
            User user = find(call.param("user_id"));
            if (user == null || user.avatar == null) {
                call.send(404, "text/plain", new byte[0]);
            } else {
                call.send(200, "application/octet-stream", user.avatar.data);
            }
        });
    }

    private void sendCode(StubServer.Call call) throws IOException {
        if (!clockOk(call)) {
            return;
        }
        String mobile = mobile(call);
        Long last = smsSent.get(mobile);
        if (mobile.isEmpty()) {
            call.reply("10002", "手机号为空", null);
        } else if (last != null && System.currentTimeMillis() - last < SMS_INTERVAL_MS) {
            call.reply("25004", "发送过于频繁", null);
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(mobile, code);
            smsSent.put(mobile, System.currentTimeMillis());
            StubServer.log("SMS to " + mobile + ": verification code " + code);
            call.ok(null);
        }
    }

    private void registerUser(StubServer.Call call) throws IOException {
        String mobile = mobile(call);
        String password = String.valueOf(call.param("password"));
        if (!clockOk(call)) {
            return;
        }
        synchronized (this) {
            if (byMobile.containsKey(mobile)) {
                call.reply("11001", "账户已存在", null);
            } else if (mobile.isEmpty() || password.length() < 6) {
                call.reply("10002", "参数错误", null);
            } else if (!takeCode(mobile, call.param("code"))) {
                call.reply("10012", "验证码错误", null);
            } else {
                User user = new User();
                user.id = String.valueOf(nextId++);
                user.mobile = mobile;
                user.passwordHash = hash(password);
                user.registered = System.currentTimeMillis();
                byMobile.put(mobile, user);
                byId.put(user.id, user);
                call.ok(null);
            }
        }
    }

    private void resetPassword(StubServer.Call call) throws IOException {
        User user = byMobile.get(mobile(call));
        String password = String.valueOf(call.param("password"));
        if (!clockOk(call)) {
            return;
        }
        if (user == null) {
            call.reply("11000", "账户不存在", null);
        } else if (password.length() < 6) {
            call.reply("10002", "参数错误", null);
        } else if (!takeCode(user.mobile, call.param("code"))) {
            call.reply("10012", "验证码错误", null);
        } else {
            user.passwordHash = hash(password);
            user.token = null; // every session of the old password ends
            call.ok(null);
        }
    }

    /** The logged-in user's password, given the old one; the session goes on. */
    private void modifyPassword(StubServer.Call call) throws IOException {
        User user = session(call);
        String password = String.valueOf(call.param("new_password"));
        if (user == null) {
            call.reply(StubServer.EXPIRED, "请重新登录", null);
        } else if (clockOk(call)) {
            if (!user.passwordHash.equals(hash(String.valueOf(call.param("old_password"))))) {
                call.reply("70001", "原密码错误", null);
            } else if (password.length() < 6) {
                call.reply("10002", "参数错误", null);
            } else {
                user.passwordHash = hash(password);
                call.ok(null);
            }
        }
    }

    /** The logged-in user's nickname (required), province and city; replies with the profile. */
    private void updateUserInfo(StubServer.Call call) throws IOException {
        User user = session(call);
        String firstName = call.param("first_name") == null ? "" : call.param("first_name").trim();
        if (user == null) {
            call.reply(StubServer.EXPIRED, "请重新登录", null);
        } else if (clockOk(call)) {
            if (firstName.isEmpty()) {
                call.reply("10002", "参数错误", null);
            } else {
                user.firstName = firstName;
                user.provinceName = String.valueOf(call.param("province_name"));
                user.city = String.valueOf(call.param("city"));
                call.ok(info(user));
            }
        }
    }

    /** The avatar file of userId (as FileService.uploadAvatar sends it); replies with its URL. */
    private void updateAvatar(StubServer.Call call) throws IOException {
        User user = find(call.param("userId"));
        StubServer.Part file = call.files.get("file");
        if (user == null || file == null) {
            call.reply("10002", "参数错误", null);
        } else {
            user.avatar = file;
            call.ok(Collections.singletonMap("avatar_url", avatarUrl(user)));
        }
    }

    private static String avatarUrl(User user) {
        return user.avatar == null ? "" : "http://api.example" + AVATARS + "?user_id=" + user.id;
    }

    private static Map<String, Object> info(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("user_id", user.id);
        info.put("mobile", user.mobile);
        info.put("first_name", user.firstName == null ? user.mobile : user.firstName);
        info.put("province_name", user.provinceName);
        info.put("city", user.city);
        info.put("avatar_url", avatarUrl(user));
        info.put("token", user.token);
        info.put("if_active", 0);
        return info;
    }

    private void login(StubServer.Call call) throws IOException {
        if (!clockOk(call)) {
            return;
        }
        User user = byMobile.get(String.valueOf(call.param("username")).trim());
        if (user == null || !user.passwordHash.equals(hash(String.valueOf(call.param("password"))))) {
            call.reply("70001", "用户名或密码错误", null);
            return;
        }
        user.token = UUID.randomUUID().toString(); // a new login ends the previous session
        call.ok(info(user));
    }

    /** A timestamp (ms) more than a day off the server's clock is refused with 10004. */
    private static boolean clockOk(StubServer.Call call) throws IOException {
        try {
            if (Math.abs(Long.parseLong(call.param("timestamp")) - System.currentTimeMillis()) <= CLOCK_SKEW_MS) {
                return true;
            }
        } catch (NumberFormatException e) {
            // no or bad timestamp: refused below
        }
        call.reply("10004", "时间戳错误", null);
        return false;
    }

    /** A sent code is good once. */
    /** A used code also ends the resend interval: the next code may be asked for at once. */
    private boolean takeCode(String mobile, String code) {
        boolean taken = code != null && smsCodes.remove(mobile, code);
        if (taken) {
            smsSent.remove(mobile);
        }
        return taken;
    }

    private static String mobile(StubServer.Call call) {
        return call.param("mobile") == null ? "" : call.param("mobile").trim();
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
