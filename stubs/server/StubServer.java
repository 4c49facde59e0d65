/*
 * Stand-in for the app's backend (the HTTP API under http://api.example/measure/open/ and the
 * other placeholder hosts), which can't be had. JDK com.sun.net.httpserver,
 * data in memory. The app keeps its placeholder hosts and reaches this server through the JVM's
 * proxy setting (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=N): a proxied request carries the
 * absolute URL, and routing is by its path alone, whatever the host.
 *
 * Replies use the envelope the app reads (model.ResultMsg): {"code":"10000","msg":..,"data":..}.
 * Each area of the app adds one class implementing Area, which registers its paths with on(..)
 * and keeps its own data, and lists it in areas() below.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String OK = "10000";
    /** The code the app takes as "session expired: log in again". */
    public static final String EXPIRED = "11111";

    /** One area's endpoints and data. */
    public interface Area {
        void register(StubServer server);
    }

    public interface Handler {
        void handle(Call call) throws IOException;
    }

    /** The areas served: each area of the app adds its class here. */
    private static Area[] areas() {
        Accounts accounts = new Accounts();
        Houses houses = new Houses(accounts);
        Uploads uploads = new Uploads();
        return new Area[] {uploads, new Home(), new Licence(), accounts, houses, new Quotations(accounts, houses), new Schedules(),
                new Coins(accounts), new Cad(accounts), new Help(accounts), new Designs(accounts, uploads), new Scenes(accounts, uploads),
                new Models()};
    }

    private static final Gson GSON = new Gson();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() {
        for (Area area : areas()) {
            area.register(this);
        }
    }

    /** Serves {@code path} (e.g. "/measure/open/config/") with {@code handler}. */
    public StubServer on(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points this JVM's HTTP proxy setting at this server, as the start command does. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on port " + server.port()
                + " (run the app with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + server.port() + ")");
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            // a path like measure/open//upload/file reaches the same route as with one slash
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Handler handler = routes.get(path);
            Call call = new Call(exchange, path);
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (handler == null) {
                call.send(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(call);
            }
        } catch (Exception e) {
            log("error: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** A file sent in a multipart request. */
    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** One request: its parameters (query, form or multipart fields), files, and the reply. */
    public static final class Call {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();

        Call(HttpExchange exchange, String path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && boundary.find()) {
                parseMultipart(body, boundary.group(1));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public void ok(Object data) throws IOException {
            reply(OK, "success", data);
        }

        public void reply(String code, String msg, Object data) throws IOException {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", code);
            envelope.put("msg", msg);
            envelope.put("data", data);
            send(200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Parts split on the boundary; ISO-8859-1 keeps every byte of a file as one char. */
        private void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (part.startsWith("--") || head < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String headers = utf8(part.substring(0, head));
                String content = part.substring(head + 4, part.length() - 2);
                Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (file.find()) {
                    files.put(name.group(1), new Part(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
                } else {
                    params.put(name.group(1), utf8(content));
                }
            }
        }

        private static String utf8(String latin1) {
            return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
