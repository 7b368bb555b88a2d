// Stand-in for the push, inbox and analytics server of the bundled SDK (co.syvitro.opal.sdk): it
// checks each call's Authorization signature with the app's key and secret, registers devices and
// their users, stores reported events, preferences, messaging tokens and the push setting, and keeps
// inbox messages per user and per device, which it lists, marks read and deletes. addInboxMessage
// puts a message into an inbox, as the operator's console would. State is kept in memory.
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OpalServer {
    /** A registered device. */
    public static class Device {
        public final JsonObject info;
        public final long createdAt;
        public String userId;
        public String pushToken;
        public boolean pushEnabled;
        public final List<String> tags = new ArrayList<>();

        Device(JsonObject info, long createdAt) {
            this.info = info;
            this.createdAt = createdAt;
        }
    }

    private final String applicationKey;
    private final String applicationSecret;
    private HttpServer server;
    private final Map<String, Device> devices = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    /** Inbox messages by owner ("device:" + entity id or "user:" + user id), then campaign id. */
    private final Map<String, Map<String, JsonObject>> inboxes = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    public OpalServer(String applicationKey, String applicationSecret) {
        this.applicationKey = applicationKey;
        this.applicationSecret = applicationSecret;
    }

    /** Starts on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Device device(String entityId) {
        return devices.get(entityId);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The paths called so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Puts a message into the inbox of a user ("user") or a device ("device"). */
    public synchronized void addInboxMessage(String ownerType, String ownerId, String campaignId, String title, String text) {
        long now = now();
        JsonObject message = new JsonObject();
        message.addProperty("campaign_id", campaignId);
        message.addProperty("title", title);
        message.addProperty("text", text);
        message.addProperty("category", 0);
        message.addProperty("action_type", 1);
        message.addProperty("createdAt", now);
        message.addProperty("expiresAt", 0);
        message.addProperty("readAt", 0);
        message.addProperty("deletedAt", 0);
        JsonObject owner = new JsonObject();
        owner.addProperty("type", ownerType);
        owner.addProperty("id", ownerId);
        message.add("owner", owner);
        inboxes.computeIfAbsent(ownerType + ":" + ownerId, k -> new LinkedHashMap<>()).put(campaignId, message);
    }

    /** The stored message, or null when the inbox has none of that campaign (deleted ones included). */
    public synchronized JsonObject inboxMessage(String ownerType, String ownerId, String campaignId) {
        Map<String, JsonObject> inbox = inboxes.get(ownerType + ":" + ownerId);
        return inbox == null ? null : inbox.get(campaignId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject response;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            response = error("POST only");
        } else if (!signed(exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("Host") + path + body)) {
            status = 401;
            response = error("bad signature");
        } else {
            try {
                response = answer(path, JsonParser.parseString(body).getAsJsonObject());
                if (response == null) {
                    status = 404;
                    response = error("unknown path or device");
                }
            } catch (RuntimeException e) {
                status = 400;
                response = error(String.valueOf(e.getMessage()));
            }
        }
        byte[] out = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Authorization is "<key>=<Base64 HMAC-SHA256 with the secret of host[:port] + path + body>". */
    private boolean signed(String authorization, String message) {
        if (authorization == null || !authorization.startsWith(applicationKey + "=")) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(applicationSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(authorization.substring(applicationKey.length() + 1));
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized JsonObject answer(String path, JsonObject request) {
        calls.add(path);
        if (path.equals("/events")) {
            for (JsonElement event : request.getAsJsonArray("events")) events.add(event.getAsJsonObject());
            return new JsonObject();
        }
        if (path.equals("/inbox/read") || path.equals("/inbox/delete")) {
            String list = path.endsWith("read") ? "read" : "deleted";
            JsonArray results = new JsonArray();
            for (JsonElement element : request.getAsJsonArray(list)) {
                JsonObject item = element.getAsJsonObject();
                JsonObject message = ownedMessage(item);
                if (message != null) {
                    message.addProperty(list.equals("read") ? "readAt" : "deletedAt", item.get("timestamp").getAsLong());
                    message.addProperty("updatedAt", now());
                }
                JsonObject result = new JsonObject();
                result.addProperty("id", item.get("campaign_id").getAsString());
                result.addProperty("status", message != null);
                results.add(result);
            }
            JsonObject response = new JsonObject();
            response.add(list, results);
            return response;
        }
        String entityId = request.get("entity_id").getAsString();
        if (path.equals("/init")) {
            Device known = devices.get(entityId);
            Device device = new Device(request, known != null ? known.createdAt : now());
            if (known != null) {
                device.userId = known.userId;
                device.pushToken = known.pushToken;
                device.pushEnabled = known.pushEnabled;
                device.tags.addAll(known.tags);
            }
            devices.put(entityId, device);
            JsonObject features = new JsonObject();
            features.addProperty("push", 1);
            features.addProperty("report_usage", 1);
            features.addProperty("macro_location", 0);
            JsonObject configuration = new JsonObject();
            configuration.add("features", features);
            JsonObject response = new JsonObject();
            response.addProperty("createdAt", device.createdAt);
            response.add("configuration", configuration);
            return response;
        }
        Device device = devices.get(entityId);
        if (device == null) return null;
        switch (path) {
            case "/user/login":
            case "/user/login_default":
                device.userId = request.get("user_id").getAsString();
                return new JsonObject();
            case "/preferences":
                device.tags.clear();
                for (JsonElement tag : request.getAsJsonArray("tags")) device.tags.add(tag.getAsString());
                return new JsonObject();
            case "/push/token":
                device.pushToken = request.get("push_id").getAsString();
                return new JsonObject();
            case "/push/enable":
            case "/push/disable":
                device.pushEnabled = path.endsWith("enable");
                return new JsonObject();
            case "/inbox":
                return inbox(entityId, request);
            default:
                return null;
        }
    }

    /** The device's own messages and its user's, changed since the request's timestamp. */
    private JsonObject inbox(String entityId, JsonObject request) {
        long since = request.get("timestamp").getAsLong();
        JsonArray messages = new JsonArray();
        List<String> owners = new ArrayList<>();
        owners.add("device:" + entityId);
        if (request.has("user_id") && !request.get("user_id").isJsonNull()) owners.add("user:" + request.get("user_id").getAsString());
        for (String owner : owners) {
            for (JsonObject message : inboxes.getOrDefault(owner, Map.of()).values()) {
                long changed = message.has("updatedAt") ? message.get("updatedAt").getAsLong() : message.get("createdAt").getAsLong();
                if (changed >= since) messages.add(message);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("server_time", now());
        response.add("messages", messages);
        return response;
    }

    /** The message a read or delete item names, in its user's inbox or else its device's. */
    private JsonObject ownedMessage(JsonObject item) {
        String campaignId = item.get("campaign_id").getAsString();
        JsonElement userId = item.get("user_id");
        String owner = userId != null && !userId.isJsonNull() ? "user:" + userId.getAsString() : "device:" + item.get("entity_id").getAsString();
        Map<String, JsonObject> inbox = inboxes.get(owner);
        return inbox == null ? null : inbox.get(campaignId);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
