/*
 * Produces a device identifier as a lower-case MD5 string and persists it through PrefsStore.
 * getDeviceId starts from the cached hash and repairs one that is not 32 characters from the
 * Android ID. Otherwise it asks buildDeviceId, which tries a cached raw id, then the IMEI, then
 * the Android ID, then a random id from IdGenerator. readImei and readAndroidId each prefer the
 * value already stored in PrefsStore and write back what they return, readImei only when it is
 * non-empty.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.common.PhoneUtils;

import config.PrefsStore;

public class DeviceIdProvider {

    private static DeviceIdProvider instance;

    private DeviceIdProvider() {
    }

    /**
     * Takes the class lock so that two threads which both saw a null instance in getInstance still
     * end up with one shared object.
     */
    private static DeviceIdProvider createInstance() {
        synchronized (DeviceIdProvider.class) {
            if (instance == null) {
                instance = new DeviceIdProvider();
            }
            return instance;
        }
    }

    // Falls back from the cached id to the IMEI, the Android ID and finally a generated id.
    private String buildDeviceId(Context context) {
        // A cached raw id that passes isValidValue (at least 8 word characters after cleaning, not
        // one repeated character) is used at once.
        String imeiStr = PrefsStore.getCachedDeviceId(context);
        if (DeviceInfo.isValidValue(imeiStr)) {
            return EncryptUtils.encryptMD5ToString(imeiStr);
        }
        try {
            // If readImei throws, imeiStr keeps the cached value that already failed isValidValue,
            // and that value must then also fail isNumericId, whose rules are stricter.
            imeiStr = readImei(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an all-digit IMEI of 8 or more characters is used; a value containing letters, such
        // as "abc12345", falls through to the Android ID.
        if (DeviceInfo.isNumericId(imeiStr)) {
            return EncryptUtils.encryptMD5ToString(imeiStr);
        } else {
            String androidId = readAndroidId(context);
            if (DeviceInfo.isValidId(androidId)) {
                return EncryptUtils.encryptMD5ToString(androidId);
            } else {
                // The random id is not stored here; it stays stable only because getDeviceId saves
                // the hashed result and reuses it while it is 32 characters long.
                String uuid = IdGenerator.generateUniqueId();
                return EncryptUtils.encryptMD5ToString(uuid);
            }
        }
    }

    /**
     * Unlocked read first, so only calls made before the instance exists go through the lock.
     */
    public static DeviceIdProvider getInstance() {
        return instance == null ? createInstance() : instance;
    }

    public String readAndroidId(Context context) {
        String result = PrefsStore.getAndroidId(context);

        if (TextUtils.isEmpty(result)) {
            result = DeviceUtils.getAndroidID(context);
        }

        // Written back every time, even when the value is empty or came from PrefsStore.
        PrefsStore.saveAndroidId(context, result);
        return result;
    }

    public String readImei(Context context) {
        String result = PrefsStore.getImei(context);

        if(TextUtils.isEmpty(result)){
            try {
                // isPermissionAutoGranted is true only below Android M, so the IMEI is only read
                // from the phone on those versions.
                if (DeviceInfo.isPermissionAutoGranted(context, "android.permission.READ_PHONE_STATE")) {
                    result = PhoneUtils.getIMEI(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(result)) {
            // An empty result is not stored, so the next call tries the phone lookup again.
            return "";
        }else {
            // Removes every character outside letters, digits and underscore before caching, e.g.
            // "35-1234 56" becomes "35123456".
            result = result.replaceAll("[^\\w]", "");
        }

        PrefsStore.saveImei(context, result);
        return result;
    }

    public String getDeviceId(Context context) {
        String deviceId = PrefsStore.getCachedDeviceIdHash(context);
        // A cached value that is not a 32-char MD5 hash is replaced by the hashed Android ID.
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() != 32) {
            String androidId = DeviceUtils.getAndroidID(context);
            if (DeviceInfo.isValidId(androidId)) {
                PrefsStore.saveAndroidId(context, androidId);
                deviceId = EncryptUtils.encryptMD5ToString(androidId);
            } else {
                // An empty value here sends control to buildDeviceId below.
                deviceId = "";
            }
        }
        // Also rebuilds when the cached value equals this one fixed hash, compared
        // case-insensitively.
        if (TextUtils.isEmpty(deviceId) || deviceId.toLowerCase().equals("1e4a1b03d1b6cd8a174a826f76e009f4")) {
            deviceId = buildDeviceId(context);
        }
        // The stored value keeps the case it was built with; only the returned copy is
        // lower-cased.
        PrefsStore.saveDeviceId(context, deviceId);

        return deviceId.toLowerCase();
    }
}
