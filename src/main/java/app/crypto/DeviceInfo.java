/*
 * Static helpers that gather device and app facts for the reporting code: CPU ABI, brand, model,
 * OS and SDK versions, total memory, thermal-zone readings and a persisted UUID. It also holds
 * checks that tell usable hardware ids from placeholder ones, and small JSON and byte-array
 * utilities. The SDK version is cached in SdkVersionCache and the UUID in UuidCache or PrefsStore.
 * File, process and asset reads catch their failures and return null, an empty list, zero or a
 * default ABI instead of throwing.
 */
package app.crypto;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.DeviceUtils;

import core.UuidCache;

import config.PrefsStore;
import config.SdkVersionCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceInfo {

    /**
     * Returns 0 for a null object or an absent key; a present key whose value is not numeric still
     * makes getInt throw JSONException.
     */
    public static int optInt(JSONObject json, String key) throws JSONException {
        if (json == null || !json.has(key)) {
            return 0;
        }
        return json.getInt(key);
    }

    /**
     * Takes the first entry of Build.SUPPORTED_ABIS and runs getprop only when that array is
     * empty. It maps getprop's output by substring, with x86 checked first so "x86_64" gives
     * "x86". Any exception, including a null first line, gives "armeabi".
     */
    public static String getCpuAbi() {
        String cpuAbi = "arm64-v8a";
        try {
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            if (supportedAbis.length > 0) {
                return supportedAbis[0];
            }
            Process exec = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            String readLine = bufferedReader.readLine();
            if (readLine.contains("x86")) {
                cpuAbi = "x86";
            } else if (readLine.contains("armeabi-v7a")) {
                cpuAbi = "armeabi-v7a";
            } else if (readLine.contains("arm64-v8a")) {
                cpuAbi = "arm64-v8a";
            } else {
                cpuAbi = "armeabi";
            }
        } catch (Exception e) {
            cpuAbi = "armeabi";
        }
        if (TextUtils.isEmpty(cpuAbi)) {
            cpuAbi = "armeabi";
        }
        return cpuAbi;
    }

    /**
     * Returns length characters from 0-9 and a-z. A zero or negative length gives the epoch
     * seconds followed by "ab".
     */
    public static String randomAlphaNum(int length) {
        String alphaNumber = "0123456789abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            strBuf.append(alphaNumber.charAt(random.nextInt(alphaNumber.length())));
        }
        if (TextUtils.isEmpty(strBuf.toString())) {
            return (System.currentTimeMillis() / 1000) + "ab";
        }
        return strBuf.toString();
    }

    /**
     * Reads the whole file as text, joining lines with '\n'; returns null on any read error, and
     * the finally block closes both readers either way.
     */
    private static String readFileText(File file) {
        BufferedReader bReader = null;
        FileReader fileReader = null;
        try {
            StringBuffer fileData = new StringBuffer();
            fileReader = new FileReader(file);
            bReader = new BufferedReader(fileReader);
            while (true) {
                String readLine = bReader.readLine();
                if (readLine != null) {
                    fileData.append(readLine).append('\n');
                } else {
                    // Drop the trailing line break.
                    if (fileData.length() > 0) {
                        fileData.deleteCharAt(fileData.length() - 1);
                    }
                    return fileData.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ignores the context and permission names and depends only on the API level: true below
     * Android M (API 23), false from M on.
     */
    public static boolean isPermissionAutoGranted(Context context, String... permissionArr) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Drops the first two bytes, the byte length of "01", so 10 bytes in give 8 out; null or empty
     * input gives null. Callers must pass at least two bytes, since one byte would make the new
     * array size negative.
     */
    public static byte[] removeHeader(byte[] bytes) {
        if(bytes != null && bytes.length > 0){
            byte[] newBts = new byte[bytes.length - "01".getBytes().length];
            System.arraycopy(bytes, "01".getBytes().length, newBts, 0, bytes.length - "01".getBytes().length);
            return newBts;
        }
        return null;
    }

    /**
     * Returns first followed by second, or null when either part is null or empty.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        if(first == null || first.length <= 0){
            return null;
        }
        if(second == null || second.length <= 0){
            return null;
        }
        byte[] newBts = new byte[first.length + second.length];
        System.arraycopy(first, 0, newBts, 0, first.length);
        System.arraycopy(second, 0, newBts, first.length, second.length);
        return newBts;
    }

    /**
     * Returns null when the path does not exist; listFiles itself also returns null when the path
     * is not a directory.
     */
    private static File[] listFilesFiltered(String path, FilenameFilter filter) {
        File file = new File(path);
        if (file.exists()) {
            return file.listFiles(filter);
        }
        return null;
    }

    public static String optString(JSONObject json, String key) throws JSONException {
        if (json == null || !json.has(key)) {
            return "";
        }
        return json.getString(key);
    }

    /**
     * Opens the named file from the APK assets and parses it as properties; a missing or
     * unreadable asset gives null, and try-with-resources closes both streams.
     */
    private static Properties loadProperties(Context context, String configName) {
        Properties verProp = null;
        try (InputStream verInputStream = context.getResources().getAssets().open(configName);
             BufferedReader bf = new BufferedReader(new InputStreamReader(verInputStream))) {
            verProp = new Properties();
            verProp.load(bf);
        } catch (IOException e) {
            verProp = null;
        }
        return verProp;
    }

    public static String getAppVersion(Context context) {
        return AppUtils.getAppVersionName(context);
    }

    /**
     * Detects the asset by opening and closing it at once; any IOException, including not found,
     * counts as absent.
     */
    public static boolean assetExists(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            assetManager.open(fileName).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Rejects empty ids, the well-known shared Android ID, short ids and ids of one repeated character.
    public static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id) ||
                id.equals("9774d56d682e549c")) {
            return false;
        }

        // The fixed Android ID is compared before cleaning. Non-word characters are then removed
        // before the length check, so "ab-cd-ef-12" counts as 8 characters. The backreference
        // pattern rejects values like "00000000".
        String cleanedId = id.replaceAll("[^\\w]", "");
        if (!TextUtils.isEmpty(cleanedId) && cleanedId.length() >= 8) {
            return !cleanedId.matches("(\\w)(\\1)+");
        }
        return false;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Same cleaning and length rule as isValidId without the fixed-id check, but only digits are
     * allowed: "35123456789" passes, while "0000000000" and "abc12345" do not.
     */
    public static boolean isNumericId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        String cleanedId = id.replaceAll("[^\\w]", "");
        if (!TextUtils.isEmpty(cleanedId) && cleanedId.length() >= 8) {
            if (cleanedId.matches("^[0-9]*$") && !cleanedId.matches("(\\w)(\\1)+")) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static String getModel() {
        return DeviceUtils.getModel();
    }

    /**
     * Same rule as isValidId except that the fixed Android ID is not rejected.
     */
    public static boolean isValidValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String cleanedId = value.replaceAll("[^\\w]", "");
        if (!TextUtils.isEmpty(cleanedId) && cleanedId.length() >= 8) {
            return !cleanedId.matches("(\\w)(\\1)+");
        }
        return false;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return AppUtils.getAppPackageName(context);
    }

    /**
     * Reads the ini asset only while the cached version is empty; a missing asset or key leaves it
     * null, so the next call reads again.
     */
    public static String getSdkVersion(Context context) {
        if (TextUtils.isEmpty(SdkVersionCache.version)) {
            SdkVersionCache.version = DeviceInfo.readSdkVersionFromIni(context);
        }
        return SdkVersionCache.version;
    }

    /**
     * Lists entries under /sys/class/thermal whose names start with "thermal_zone" and collects
     * the trimmed contents of each one's temp file as raw strings. Zones whose type file is empty
     * or unreadable are skipped. The list carries no zone names and may be empty.
     */
    public static List<String> getThermalTemps() {
        List<String> temps = new ArrayList<>();

        String basePath = "/sys/class/thermal/";
        String prefix = "thermal_zone";
        File[] files = listFilesFiltered(basePath, new ThermalZoneFilter(prefix));

        if (files != null && files.length > 0) {
            for (File f : files) {
                File zoneType = new File(f, "type");
                String typeName = readFileText(zoneType);

                if (!TextUtils.isEmpty(typeName)) {
                    File zoneTemp = new File(f, "temp");
                    String tempVal = readFileText(zoneTemp);
                    if (!TextUtils.isEmpty(tempVal)) {
                        tempVal = tempVal.trim();
                        temps.add(tempVal);
                    }
                }
            }
        }
        return temps;
    }

    /**
     * Checks UuidCache first, then PrefsStore, and only otherwise makes a random UUID and saves it
     * to PrefsStore; the new value is not put into UuidCache here.
     */
    public static String getOrCreateUuid(Context context) {
        if (!TextUtils.isEmpty(UuidCache.getCachedUuid())) {
            return UuidCache.getCachedUuid();
        }

        if (!TextUtils.isEmpty(PrefsStore.getUuid(context))) {
            return PrefsStore.getUuid(context);
        }

        UUID uuid = UUID.randomUUID();

        String uuidStr = uuid.toString().toLowerCase();
        PrefsStore.saveUuid(context, uuidStr);
        return uuidStr;
    }

    /**
     * Converts MemoryInfo.totalMem to kilobytes through SizeFormatter and parses that text back to
     * a long, so 3,000,000,000 bytes give 2929688. Any failure leaves 0.
     */
    public static long getTotalMemory(Context context) {
        long memory = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            memory = Long.parseLong(SizeFormatter.formatSize(context, memoryInfo.totalMem));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory;
    }

    /**
     * Returns the "sdkversion" property, or null when the asset or the key is missing.
     */
    private static String readSdkVersionFromIni(Context context) {
        Properties verProp = loadProperties(context, "sjoys_app.ini");
        if (verProp != null) {
            return verProp.getProperty("sdkversion");
        }
        return null;
    }

    /**
     * Accepts names that start with the given prefix; the directory argument is not consulted.
     */
    private static class ThermalZoneFilter implements FilenameFilter {
        private String prefix;

        public ThermalZoneFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(prefix);
        }
    }
}
