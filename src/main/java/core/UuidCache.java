package core;

/**
 * Uuid kept in memory; DeviceInfo.getOrCreateUuid prefers it to the stored one.
 */
public final class UuidCache {

    private static String cachedUuid;

    private UuidCache() {
    }

    public static String getCachedUuid() {
        return cachedUuid;
    }
}
