package report;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.AppLog;
import app.trace.TraceRecord;

import core.ReportCallback;

import config.ApiEndpoints;

import java.util.HashMap;

/**
 * Each method sends nothing and never calls the callback when the record or a field it needs is
 * null or empty.
 */
public abstract class TrackReporter {

    public static void reportInit(Context context, TraceRecord traceDao, final ReportCallback callback) {
        if (traceDao == null ||
                TextUtils.isEmpty(traceDao.getCommonInfo()) ||
                TextUtils.isEmpty(traceDao.getDeviceNodeInfo()) ||
                TextUtils.isEmpty(traceDao.getEvent()))
        {
            System.out.println("reqInitCollect TrackInfos 参数不完整");
            return;
        }
        // The empty map is filled and signed by ParamSigner.buildParams, and the last argument
        // becomes the "content" parameter.
        HashMap params = new HashMap();
        HttpRequester.sendGet(ApiEndpoints.reportUrl, ParamSigner.buildParams(context, params, traceDao, traceDao.getDeviceNodeInfo()), callback);
    }

    /**
     * The error info is sent as content here, and common info is not required.
     */
    public static void reportSdkRun(Context context, TraceRecord traceDao, final ReportCallback callback) {
        if (traceDao == null ||
                TextUtils.isEmpty(traceDao.getEventErrorInfo()) ||
                TextUtils.isEmpty(traceDao.getEvent())) {
            AppLog.debug("reqSdkRunError TrackInfos 参数不完整");
            return;
        }
        HashMap params = new HashMap();
        HttpRequester.sendGet(ApiEndpoints.reportUrl, ParamSigner.buildParams(context, params, traceDao, traceDao.getEventErrorInfo()), callback);
    }

    public static void reportRoleSubmit(Context context, TraceRecord traceDao, final ReportCallback callback) {
        if (traceDao == null ||
                TextUtils.isEmpty(traceDao.getRoleInfo()) ||
                TextUtils.isEmpty(traceDao.getEvent())) {
            AppLog.debug("reqSubmitRoleInfos TrackInfos 参数不完整");
            return;
        }
        HashMap params = new HashMap();
        String s = traceDao.getRoleInfo();
        HttpRequester.sendGet(ApiEndpoints.reportUrl, ParamSigner.buildParams(context, params, traceDao, s), callback);
    }
}
