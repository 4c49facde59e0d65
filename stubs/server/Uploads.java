/*
 * Part of the backend stand-in (see StubServer): file uploads. Each uploaded file is kept in memory
 * and served back at the URL the reply gives.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Uploads implements StubServer.Area {

    private static final String FILES = "/measure/files/";
    private final Map<String, StubServer.Part> kept = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        // thumbnail of a house: field "file", house number "no"
        server.on("/measure/open/upload/uploadthumb/", call -> {
            List<String> urls = keep(call);
            call.ok(urls.isEmpty() ? null : Collections.singletonMap("url", urls.get(0)));
        });
        server.on("/measure/open/upload/file", call -> call.ok(Collections.singletonMap("urls", keep(call))));
        server.on(FILES, call -> {
            StubServer.Part part = kept.get(String.valueOf(call.param("id")));
            if (part == null) {
                call.send(404, "text/plain", new byte[0]);
            } else {
                call.send(200, "application/octet-stream", part.data);
            }
        });
    }

    /** Keeps every file of the call; returns their URLs. */
    List<String> keep(StubServer.Call call) {
        List<String> urls = new ArrayList<>();
        for (StubServer.Part part : call.files.values()) {
            urls.add(keep(part));
        }
        return urls;
    }

    /** Keeps one file; returns its URL. */
    String keep(StubServer.Part part) {
        String id = UUID.randomUUID().toString();
        kept.put(id, part);
        StubServer.log("kept " + part.filename + " (" + part.data.length + " bytes) as " + id);
        return "http://api.example" + FILES + "?id=" + id;
    }
}
