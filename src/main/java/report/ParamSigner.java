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

    /**
     * The caller's map is changed and returned. The fixed fields are added, every non-empty value
     * is trimmed, and "sign" is added last.
     */
    public static HashMap buildParams(Context context, HashMap params, TraceRecord traceDao, String content) {
        params.put("event", traceDao.getEvent());
        params.put("ts", TimeUtil.getCurrentServiceTime() + "");
        params.put("version", "1.0");
        params.put("nonce", DeviceInfo.randomAlphaNum(12));
        params.put("app_id", traceDao.getAppId());
        params.put("cch_id", traceDao.getCchId());
        params.put("content", content);
        // Values are trimmed before signing, so the signature covers exactly what is sent. Null or
        // empty values are left as they are.
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            if (!TextUtils.isEmpty((CharSequence) next.getValue())) {
                next.setValue(((String)next.getValue()).trim());
            }
        }
        return sign(params, EncryptedConfig.getInstance().resolveValue(context, traceDao.getAppId(), traceDao.getCchId()));
    }

    // Signature: lower-case MD5 of the sorted non-empty "key=value&" pairs followed by the app key.
    private static HashMap sign(HashMap<String, String> params, String appKey) {
        HashMap<String, String> resultParam = null;
        if (params != null) {
            resultParam = params;
            Set<String> keySet = resultParam.keySet();
            String[] strArr = new String[keySet.size()];
            Iterator<String> it = keySet.iterator();
            int i = 0;
            while (it.hasNext()) {
                strArr[i] = it.next();
                i++;
            }
            // Keys are sorted so the signed string does not depend on HashMap order. Empty values
            // are left out. For example, {app_id=7, event=init} with key K signs
            // "app_id=7&event=init&K".
            Arrays.sort(strArr);
            StringBuilder sb = new StringBuilder();
            for (int i2 = 0; i2 < strArr.length; i2++) {
                String keyStr = strArr[i2];
                String valueStr = params.get(keyStr);
                if (!TextUtils.isEmpty(valueStr)) {
                    sb.append(keyStr + "=" + valueStr + "&");
                }
            }
            // "sign" is added only after the string is built, so it never signs itself.
            params.put("sign", EncryptUtils.encryptMD5ToString(sb.append(appKey).toString()).toLowerCase());
        }

        return resultParam;
    }
}
