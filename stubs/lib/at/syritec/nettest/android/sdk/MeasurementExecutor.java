package at.syritec.nettest.android.sdk;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import at.syritec.nettest.android.sdk.config.MeasurementAgentConfiguration;
import at.syritec.nettest.android.sdk.config.MeasurementServerConfiguration;

/**
 * Stand-in for the measurement SDK's executor (the SDK is not served). Each runMeasurement, on the
 * executor's own thread: the controller opens a measurement for the registered agent, then latency
 * (PINGS round trips), download and upload (TRANSFER_BYTES each) are measured against the
 * measurement server, and the result goes back to the controller. The callbacks hear the progress
 * of each phase, then the measurement's uuid on finish, or the error.
 */
public class MeasurementExecutor {

    /** How far a measurement is: its phase and the percentage done. */
    public static class ProgressInfo {
        private final String phase;
        private final int percent;

        public ProgressInfo(String phase, int percent) {
            this.phase = phase;
            this.percent = percent;
        }

        public String getPhase() {
            return phase;
        }

        public int getPercent() {
            return percent;
        }
    }

    /** A measurement that failed. */
    public static class MeasurementExecutorException extends Exception {
        public MeasurementExecutorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Hears a measurement's progress, its error or its finish. */
    public interface MeasurementCallback {
        void onMeasurementProgress(ProgressInfo info);

        void onMeasurementError(MeasurementExecutorException e);

        void onMeasurementFinished(String uuid, String status);
    }

    static final int PINGS = 5;

    static final int TRANSFER_BYTES = 256 * 1024;

    private final MeasurementAgent agent;

    private final MeasurementAgentConfiguration configuration;

    private final List<MeasurementCallback> callbacks = new CopyOnWriteArrayList<>();

    private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MeasurementExecutor");
        thread.setDaemon(true);
        return thread;
    });

    MeasurementExecutor(MeasurementAgent agent, MeasurementAgentConfiguration configuration) {
        this.agent = agent;
        this.configuration = configuration;
    }

    public void addMeasurementCallback(MeasurementCallback callback) {
        callbacks.add(callback);
    }

    public void runMeasurement(Context context) {
        thread.execute(() -> {
            String uuid;
            try {
                uuid = measure();
            } catch (Exception e) {
                for (MeasurementCallback callback : callbacks) {
                    callback.onMeasurementError(new MeasurementExecutorException("Measurement failed", e));
                }
                return;
            }
            for (MeasurementCallback callback : callbacks) {
                callback.onMeasurementFinished(uuid, "FINISHED");
            }
        });
    }

    private String measure() throws Exception {
        MeasurementServerConfiguration server = configuration.getMeasurementServerConfiguration();
        if (agent.getAgentUuid() == null || server == null) {
            throw new IllegalStateException("No registered agent or no measurement server");
        }
        JsonObject open = new JsonObject();
        open.addProperty("agent_uuid", agent.getAgentUuid());
        String uuid = Http.postJson(configuration.getControllerUrl() + "measurements", open.toString())
                .get("measurement_uuid").getAsString();
        String base = server.getBaseUrl();

        long bestRtt = Long.MAX_VALUE;
        for (int i = 0; i < PINGS; i++) {
            long start = System.nanoTime();
            HttpURLConnection ping = Http.open(base + "ping", "GET");
            Http.check(ping);
            ping.getInputStream().close();
            bestRtt = Math.min(bestRtt, System.nanoTime() - start);
        }
        progress("LATENCY", 33);

        long start = System.nanoTime();
        HttpURLConnection download = Http.open(base + "download?bytes=" + TRANSFER_BYTES, "GET");
        Http.check(download);
        long received = 0;
        byte[] buffer = new byte[16 * 1024];
        try (InputStream in = download.getInputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                received += n;
            }
        }
        long downloadBps = received * 8 * 1_000_000_000L / Math.max(1, System.nanoTime() - start);
        progress("DOWNLOAD", 66);

        byte[] payload = new byte[TRANSFER_BYTES];
        new Random().nextBytes(payload);
        start = System.nanoTime();
        HttpURLConnection upload = Http.open(base + "upload", "POST");
        upload.setDoOutput(true);
        upload.setFixedLengthStreamingMode(payload.length);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(payload);
        }
        Http.check(upload);
        upload.getInputStream().close();
        long uploadBps = payload.length * 8L * 1_000_000_000L / Math.max(1, System.nanoTime() - start);
        progress("UPLOAD", 100);

        JsonObject result = new JsonObject();
        result.addProperty("agent_uuid", agent.getAgentUuid());
        result.addProperty("rtt_ns", bestRtt);
        result.addProperty("download_bps", downloadBps);
        result.addProperty("download_bytes", received);
        result.addProperty("upload_bps", uploadBps);
        Http.postJson(configuration.getControllerUrl() + "measurements/" + uuid, result.toString());
        return uuid;
    }

    private void progress(String phase, int percent) {
        for (MeasurementCallback callback : callbacks) {
            callback.onMeasurementProgress(new ProgressInfo(phase, percent));
        }
    }
}
