/*
 * Three entry points send a TraceRecord to ApiEndpoints.reportUrl, each with a different field as
 * the content: device node info for init, error info for SDK-run reports and role info for role
 * submission. Each first checks the fields it needs. When one is empty it returns without calling
 * the callback, so callers get no onFail for incomplete records.
 */
package report;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.AppLog;
import app.trace.TraceRecord;

import core.ReportCallback;

import config.ApiEndpoints;

import java.util.HashMap;

public abstract class TrackReporter {

    public static void reportInit(Context context, TraceRecord traceRecord, final ReportCallback callback) {
        if (traceRecord == null ||
                TextUtils.isEmpty(traceRecord.getCommonInfo()) ||
                TextUtils.isEmpty(traceRecord.getDeviceNodeInfo()) ||
                TextUtils.isEmpty(traceRecord.getEvent()))
        {
            // This check prints to standard output, while the other two log through AppLog and so
            // stay silent unless logging is enabled.
            System.out.println("reqInitCollect TrackInfos 参数不完整");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        HttpRequester.sendGet(ApiEndpoints.reportUrl, ParamSigner.buildParams(context, params, traceRecord, traceRecord.getDeviceNodeInfo()), callback);
    }

    public static void reportSdkRun(Context context, TraceRecord traceRecord, final ReportCallback callback) {
        if (traceRecord == null ||
                TextUtils.isEmpty(traceRecord.getEventErrorInfo()) ||
                TextUtils.isEmpty(traceRecord.getEvent())) {
            AppLog.debug("reqSdkRunError TrackInfos 参数不完整");
            return;
        }
        // A fresh map per call, since buildParams fills and returns the map it is given.
        HashMap<String, String> params = new HashMap<>();
        HttpRequester.sendGet(ApiEndpoints.reportUrl, ParamSigner.buildParams(context, params, traceRecord, traceRecord.getEventErrorInfo()), callback);
    }

    public static void reportRoleSubmit(Context context, TraceRecord traceRecord, final ReportCallback callback) {
        if (traceRecord == null ||
                TextUtils.isEmpty(traceRecord.getRoleInfo()) ||
                TextUtils.isEmpty(traceRecord.getEvent())) {
            AppLog.debug("reqSubmitRoleInfos TrackInfos 参数不完整");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        HttpRequester.sendGet(ApiEndpoints.reportUrl, ParamSigner.buildParams(context, params, traceRecord, traceRecord.getRoleInfo()), callback);
    }
}
