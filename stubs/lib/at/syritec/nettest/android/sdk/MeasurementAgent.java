package at.syritec.nettest.android.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import at.syritec.nettest.android.sdk.config.MeasurementAgentConfiguration;

/**
 * Stand-in for the measurement SDK's agent (the SDK is not served): it registers with the
 * measurement controller, which gives it its uuid, and creates the executor that runs the
 * measurements. Registration runs on its own thread and answers through the registration callbacks.
 */
public class MeasurementAgent {

    /** Answers a registration. */
    public interface RegistrationCallback {
        void onRegistrationError(MeasurementAgentException e);

        void onRegistrationSuccess(String agentUuid);
    }

    /** A registration that the controller refused or that could not reach it. */
    public static class MeasurementAgentException extends Exception {
        public MeasurementAgentException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final MeasurementAgentConfiguration configuration;

    private final List<RegistrationCallback> registrationCallbacks = new CopyOnWriteArrayList<>();

    private volatile String agentUuid;

    public MeasurementAgent(MeasurementAgentConfiguration configuration) {
        this.configuration = configuration;
    }

    public MeasurementExecutor createMeasurementExecutor() {
        return new MeasurementExecutor(this, configuration);
    }

    public void addRegistrationCallback(RegistrationCallback callback) {
        registrationCallbacks.add(callback);
    }

    /** The uuid the controller gave, null before a registration succeeded. */
    public String getAgentUuid() {
        return agentUuid;
    }

    /** POSTs the agent to the controller (measurement-agents) and hands its uuid to the callbacks. */
    public void register() {
        new Thread(() -> {
            try {
                agentUuid = Http.postJson(configuration.getControllerUrl() + "measurement-agents", "{}")
                        .get("agent_uuid").getAsString();
            } catch (Exception e) {
                for (RegistrationCallback callback : registrationCallbacks) {
                    callback.onRegistrationError(new MeasurementAgentException("Registration failed", e));
                }
                return;
            }
            for (RegistrationCallback callback : registrationCallbacks) {
                callback.onRegistrationSuccess(agentUuid);
            }
        }, "MeasurementAgent").start();
    }
}
