package at.syritec.nettest.android.sdk.config;

/**
 * Stand-in for the measurement SDK's server configuration (the SDK is not served): where the
 * measurement server listens, and whether it speaks TLS.
 */
public class MeasurementServerConfiguration {

    private final String host;

    private final int port;

    private final boolean tls;

    public MeasurementServerConfiguration(String host, int port, boolean tls) {
        this.host = host;
        this.port = port;
        this.tls = tls;
    }

    /** The server's base URL, e.g. https://host:443/. */
    public String getBaseUrl() {
        return (tls ? "https://" : "http://") + host + ":" + port + "/";
    }
}
