/*
 * Fills a request map with the event, timestamp, version, random nonce, app and channel ids, and
 * content, trims the values, then adds a "sign" entry. The sign is computed from the sorted
 * parameters and a key that EncryptedConfig decrypts. The map passed in is changed in place and
 * returned.
 */
package report;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.DeviceInfo;
import app.crypto.EncryptedConfig;
import app.trace.TraceRecord;

import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.common.TimeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class ParamSigner {

    public static HashMap<String, String> buildParams(Context context, HashMap<String, String> params, TraceRecord traceRecord, String content) {
        params.put("event", traceRecord.getEvent());
        params.put("ts", TimeUtil.getCurrentServiceTime() + "");
        params.put("version", "1.0");
        // A 12-character nonce from 0-9a-z makes the signed string differ between requests even
        // with identical content.
        params.put("nonce", DeviceInfo.randomAlphaNum(12));
        params.put("app_id", traceRecord.getAppId());
        params.put("cch_id", traceRecord.getCchId());
        params.put("content", content);
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // Trimming runs before signing, so the signed string matches the values sent; setValue
        // writes through to the map.
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            if (!TextUtils.isEmpty(next.getValue())) {
                next.setValue(next.getValue().trim());
            }
        }
        // The signing key comes from resolveValue, which caches its first non-empty result.
        return sign(params, EncryptedConfig.getInstance().resolveValue(context, traceRecord.getAppId(), traceRecord.getCchId()));
    }

    // Signature: lower-case MD5 of the sorted non-empty "key=value&" pairs followed by the app key.
    private static HashMap<String, String> sign(HashMap<String, String> params, String appKey) {
        if (params != null) {
            Set<String> keySet = params.keySet();
            String[] keys = new String[keySet.size()];
            Iterator<String> it = keySet.iterator();
            int i = 0;
            while (it.hasNext()) {
                keys[i] = it.next();
                i++;
            }
            // Sorting makes the signed string independent of HashMap order; e.g. {b=2, a=1, c=""}
            // with key K gives "a=1&b=2&K", since empty values are skipped.
            Arrays.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    sb.append(key + "=" + value + "&");
                }
            }
            // The key follows the last "&" directly; "sign" is added only after the string is
            // built, so it is never part of its own input. A null map returns null unchanged.
            params.put("sign", EncryptUtils.encryptMD5ToString(sb.append(appKey).toString()).toLowerCase());
        }

        return params;
    }
}
