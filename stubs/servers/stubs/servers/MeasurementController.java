package stubs.servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the measurement SDK's controller, which can't be had here, on 127.0.0.1: it
 * registers agents (POST /measurement-agents gives an agent uuid), opens measurements for a
 * registered agent (POST /measurements gives a measurement uuid) and keeps the result an agent
 * reports for an open measurement (POST /measurements/{uuid}). State is kept in memory. The app
 * points at it with -Dmb.measurement.controller.url=.
 */
public final class MeasurementController {

    /** Registered agents' uuids. */
    public final Set<String> agents = ConcurrentHashMap.newKeySet();

    /** Measurements by uuid: the result reported, or an empty object while the measurement is open. */
    public final Map<String, JsonObject> measurements = new ConcurrentHashMap<>();

    private HttpServer server;

    /** Starts serving on 127.0.0.1 (port 0: any free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject body;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = JsonParser.parseReader(in).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        String path = exchange.getRequestURI().getPath();
        String agent = body.has("agent_uuid") ? body.get("agent_uuid").getAsString() : null;
        JsonObject answer = new JsonObject();
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (path.equals("/measurement-agents")) {
            String uuid = UUID.randomUUID().toString();
            agents.add(uuid);
            answer.addProperty("agent_uuid", uuid);
        } else if (!agents.contains(agent)) {
            status = 403;
        } else if (path.equals("/measurements")) {
            String uuid = UUID.randomUUID().toString();
            measurements.put(uuid, new JsonObject());
            answer.addProperty("measurement_uuid", uuid);
        } else if (path.startsWith("/measurements/") && measurements.containsKey(path.substring(14))) {
            measurements.put(path.substring(14), body);
            answer.addProperty("status", "FINISHED");
        } else {
            status = 404;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the controller on the port given (default 8090) until stopped. */
    public static void main(String[] args) throws IOException {
        int port = new MeasurementController().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[MeasurementController] listening on http://127.0.0.1:" + port + "/");
    }
}
