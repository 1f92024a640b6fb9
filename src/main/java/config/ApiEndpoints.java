package config;

/**
 * Trace collector URL, set from InitConfig's upload URL by TraceReporter.init.
 */
public final class ApiEndpoints {

    public static String reportUrl;

    private ApiEndpoints() {
    }
}
