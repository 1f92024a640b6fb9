/*
 * Wraps one private SharedPreferences file, rs_event_prefs, that holds device identifiers and the
 * encrypted config as plain strings under fixed keys. Every getter goes through get and every
 * setter through put, so an unset key always reads as an empty string, never null.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the reporter keeps across runs, in one SharedPreferences file.
 */
public final class PrefsStore {

    private static final String PREFS_NAME = "rs_event_prefs";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_ID_HASH = "device_id_hash";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_ENCRYPTED_CONFIG = "encrypted_config";

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Callers must test for an empty string, not null, to find an unset value.
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply updates the in-memory copy at once, so a get right after put sees the new value
        // even before the disk write ends.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Reads device_id, a key separate from the device_id_hash key that saveDeviceId fills.
     */
    public static String getCachedDeviceId(Context context) {
        return get(context, KEY_DEVICE_ID);
    }

    public static String getCachedDeviceIdHash(Context context) {
        return get(context, KEY_DEVICE_ID_HASH);
    }

    /**
     * Saves the hashed device id that getCachedDeviceIdHash reads.
     */
    public static void saveDeviceId(Context context, String deviceIdHash) {
        put(context, KEY_DEVICE_ID_HASH, deviceIdHash);
    }

    public static String getAndroidId(Context context) {
        return get(context, KEY_ANDROID_ID);
    }

    public static void saveAndroidId(Context context, String androidId) {
        put(context, KEY_ANDROID_ID, androidId);
    }

    public static String getImei(Context context) {
        return get(context, KEY_IMEI);
    }

    public static void saveImei(Context context, String imei) {
        put(context, KEY_IMEI, imei);
    }

    public static String getUuid(Context context) {
        return get(context, KEY_UUID);
    }

    public static void saveUuid(Context context, String uuid) {
        put(context, KEY_UUID, uuid);
    }

    /**
     * Returns what TraceReporter.init stored from the app key; CryptoTest writes a 16-character IV
     * followed by Base64 AES text here directly.
     */
    public static String getEncryptedConfig(Context context) {
        return get(context, KEY_ENCRYPTED_CONFIG);
    }

    public static void saveEncryptedConfig(Context context, String value) {
        put(context, KEY_ENCRYPTED_CONFIG, value);
    }
}
