package config;

/**
 * SDK version read once from sjoys_app.ini by DeviceInfo.getSdkVersion.
 */
public final class SdkVersionCache {

    public static String version;

    private SdkVersionCache() {
    }
}
