/*
 * Part of the backend stand-in (see StubServer): site records (fieldnotes/sceneinfo/upload/, as
 * service.avatar.FileService.uploadSceneInfo sends it). The call is signed as IdGenerator.signParams
 * signs (MD5 of the sorted k=v&... of its fields but sign, plus key, blank in this tree), else
 * 10001, and carries the user's current login token, else 11111. "data" is the photo's row (JSON
 * with its "no"); "zip_file" a zip of its pictures. Each zip entry is kept by Uploads and served
 * back; the row is kept per user by its no with the entries' URLs. The reply maps each entry name
 * to its URL.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Scenes implements StubServer.Area {

    private static final String KEY = "";
    private static final Gson GSON = new Gson();
    private final Accounts accounts;
    private final Uploads uploads;
    /** user id -> photo no -> row, with "urls" of its pictures */
    private final Map<String, Map<String, Map<String, Object>>> scenes = new ConcurrentHashMap<>();

    Scenes(Accounts accounts, Uploads uploads) {
        this.accounts = accounts;
        this.uploads = uploads;
    }

    @Override
    public void register(StubServer server) {
        server.on("/measure/open/fieldnotes/sceneinfo/upload/", this::upload);
    }

    private void upload(StubServer.Call call) throws IOException {
        if (!signed(call)) {
            call.reply("10001", "签名错误", null);
            return;
        }
        Accounts.User user = accounts.byToken(call.param("token"));
        if (user == null) {
            call.reply(StubServer.EXPIRED, "登录已失效", null);
            return;
        }
        Map<String, Object> row;
        try {
            row = GSON.fromJson(call.param("data"), new TypeToken<Map<String, Object>>() {}.getType());
        } catch (RuntimeException e) {
            row = null;
        }
        if (row == null || row.get("no") == null) {
            call.reply("10002", "参数错误", null);
            return;
        }
        Map<String, String> urls = new LinkedHashMap<>();
        StubServer.Part zip = call.files.get("zip_file");
        if (zip != null) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    urls.put(entry.getName(), uploads.keep(new StubServer.Part(entry.getName(), out.toByteArray())));
                }
            }
        }
        row.put("urls", urls);
        scenes.computeIfAbsent(user.id, id -> new ConcurrentHashMap<>()).put(row.get("no").toString(), row);
        StubServer.log("scene " + row.get("no") + " of user " + user.id + " kept with " + urls.keySet());
        call.ok(urls);
    }

    private static boolean signed(StubServer.Call call) {
        Map<String, String> params = new TreeMap<>(call.params);
        String sign = params.remove("sign");
        params.put("key", KEY);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(query.toString().getBytes());
            return String.format("%032X", new BigInteger(1, hash)).equalsIgnoreCase(String.valueOf(sign));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
