/*
 * Stand-in for the VK API server, which no machine here reaches: a small HTTP server on this
 * machine's loopback address. It answers POST /method/<name> from the data file vk-data.json,
 * kept in memory and changed for real by account.ban, photos.delete and video.delete, and serves
 * the placeholder images under /img/ that the data's photo URLs name. start() points the VK SDK
 * stand-in at it through the system property vk.api.url.
 */
package vkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VkApiServer {
    private final HttpServer server;
    private final JSONObject data;

    private VkApiServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        data = new JSONObject(new String(resource("vk-data.json"), StandardCharsets.UTF_8).replace("{base}", base));
        server.createContext("/method/", this::answerMethod);
        server.createContext("/img/", this::answerImage);
        server.start();
        System.setProperty("vk.api.url", base + "/method/");
    }

    public static VkApiServer start() throws Exception {
        return new VkApiServer();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answerMethod(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        // Only the form-encoded body is read, so parameters sent in the query string are dropped,
        // and access_token is never checked; the real API also accepts query parameters and
        // rejects calls without a valid token.
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        JSONObject answer;
        try {
            answer = new JSONObject().put("response", respond(exchange.getRequestURI().getPath().substring("/method/".length()), params));
        } catch (Exception e) {
            answer = new JSONObject(Map.of("error", Map.of(
                    "error_code", e instanceof UnsupportedOperationException ? 3 : 100,
                    "error_msg", String.valueOf(e.getMessage()))));
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object respond(String method, Map<String, String> params) throws Exception {
        String ownerId = params.get("owner_id");
        switch (method) {
            case "users.get":
                // The one stored user is returned whatever user_ids asks for, unlike the real
                // users.get, which returns the requested users.
                return new JSONArray().put(data.getJSONObject("user"));
            case "users.getFollowers":
                return list("followers", params.get("count"));
            case "account.ban":
                return remove("followers", "id", ownerId);
            case "photos.getAll":
                return list("photos", params.get("count"), "owner_id", ownerId);
            case "photos.get":
                return list("photos", params.get("count"), "owner_id", ownerId, "album_id", params.get("album_id"));
            case "photos.delete":
                return remove("photos", "owner_id", ownerId, "id", params.get("photo_id"));
            case "video.get":
                return list("videos", params.get("count"), "owner_id", ownerId);
            case "video.delete":
                return remove("videos", "owner_id", ownerId, "id", params.get("video_id"));
            default:
                throw new UnsupportedOperationException("Unknown method passed: " + method);
        }
    }

    /** {count, items}: the stored items whose fields equal the given values, at most count of them. */
    private JSONObject list(String key, String count, String... fieldsAndValues) throws Exception {
        JSONArray stored = data.getJSONArray(key);
        JSONArray items = new JSONArray();
        int found = 0;
        for (int i = 0; i < stored.length(); i++) {
            if (matches(stored.getJSONObject(i), fieldsAndValues)) {
                found++;
                // offset is ignored, so every page starts from the first match; the real API skips
                // the first offset items.
                if (count == null || items.length() < Integer.parseInt(count)) {
                    items.put(stored.getJSONObject(i));
                }
            }
        }
        return new JSONObject().put("count", found).put("items", items);
    }

    /** Removes the stored item whose fields equal the given values: 1, or an error if none does. */
    private int remove(String key, String... fieldsAndValues) throws Exception {
        JSONArray stored = data.getJSONArray(key);
        for (int i = 0; i < stored.length(); i++) {
            if (matches(stored.getJSONObject(i), fieldsAndValues)) {
                stored.remove(i);
                return 1;
            }
        }
        throw new IllegalArgumentException("One of the parameters specified was missing or invalid");
    }

    private static boolean matches(JSONObject item, String... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            if (!String.valueOf(item.opt(fieldsAndValues[i])).equals(fieldsAndValues[i + 1])) {
                return false;
            }
        }
        return true;
    }

    private void answerImage(HttpExchange exchange) throws IOException {
        byte[] image = resource("img/" + exchange.getRequestURI().getPath().substring("/img/".length()));
        send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = VkApiServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
