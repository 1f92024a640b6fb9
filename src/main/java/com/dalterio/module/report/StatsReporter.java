/*
 * Sends one statistics event to the server's /stats path as a map of string fields, and does not
 * wait for or use the reply; failures are only written to the debug log.
 */
package com.dalterio.module.report;

import android.content.Context;

import com.dalterio.framework.utils.LogUtil;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;

/**
 * 打点上报到 SDK 服务器的 /stats
 */
public class StatsReporter {

    public static void report(final Context context, String key, String type, String category, String event,
                              String label, String sdkId, boolean realtime, String eventId) {
        // Each argument becomes one field; a null argument is stored as a null value, since
        // HashMap accepts nulls.
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("type", type);
        params.put("category", category);
        params.put("event", event);
        params.put("label", label);
        params.put("sdk_id", sdkId);
        // The boolean goes out as "1" or "0".
        params.put("realtime", realtime ? "1" : "0");
        params.put("event_id", eventId);
        PlatformCore.requestServer(context, "/stats", params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                LogUtil.d(context, "打点上报失败：" + code + " " + msg);
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }
}
