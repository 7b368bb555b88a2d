package at.syritec.nettest.android.sdk.config;

/**
 * Stand-in for the measurement SDK's agent configuration (the SDK is not served): the controller's
 * base URL and the measurement server the agent measures against.
 */
public class MeasurementAgentConfiguration {

    private final String controllerUrl;

    private MeasurementServerConfiguration measurementServerConfiguration;

    public MeasurementAgentConfiguration(String controllerUrl) {
        this.controllerUrl = controllerUrl.endsWith("/") ? controllerUrl : controllerUrl + "/";
    }

    public String getControllerUrl() {
        return controllerUrl;
    }

    public MeasurementServerConfiguration getMeasurementServerConfiguration() {
        return measurementServerConfiguration;
    }

    public void setMeasurementServerConfiguration(MeasurementServerConfiguration measurementServerConfiguration) {
        this.measurementServerConfiguration = measurementServerConfiguration;
    }
}
