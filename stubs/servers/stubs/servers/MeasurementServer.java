package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the measurement SDK's measurement server, which can't be had here, on 127.0.0.1
 * over plain HTTP: GET /ping answers at once (latency), GET /download?bytes=N sends N random bytes
 * (at most MAX_BYTES), POST /upload reads what is sent (at most MAX_BYTES) and answers the count.
 * The app points at it with -Dmb.measurement.server.host=127.0.0.1, -Dmb.measurement.server.port=
 * and -Dmb.measurement.server.tls=false.
 */
public final class MeasurementServer {

    public static final int MAX_BYTES = 1024 * 1024;

    /** Bytes sent and received so far. */
    public final AtomicLong sent = new AtomicLong();
    public final AtomicLong received = new AtomicLong();

    private final byte[] noise = new byte[MAX_BYTES];

    private HttpServer server;

    public MeasurementServer() {
        new Random().nextBytes(noise);
    }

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
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] answer = new byte[0];
        int length = 0;
        int status = 200;
        if (path.equals("/ping")) {
            status = 200;
        } else if (path.equals("/download") && query != null && query.startsWith("bytes=")) {
            answer = noise;
            length = Math.min(MAX_BYTES, Math.max(0, Integer.parseInt(query.substring(6))));
            sent.addAndGet(length);
        } else if (path.equals("/upload") && "POST".equals(exchange.getRequestMethod())) {
            long count = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; count < MAX_BYTES && (n = in.read(buffer)) > 0; ) {
                    count += n;
                }
            }
            received.addAndGet(count);
            answer = ("{\"bytes\":" + count + "}").getBytes(StandardCharsets.UTF_8);
            length = answer.length;
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer, 0, length);
        }
    }

    /** Runs the server on the port given (default 8091) until stopped. */
    public static void main(String[] args) throws IOException {
        int port = new MeasurementServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("[MeasurementServer] listening on http://127.0.0.1:" + port + "/");
    }
}
