/*
 * Builds protobuf trace events about the device and the player's role and hands them to
 * EventReporter's queue for upload. init must run first: it keeps the application context and
 * InitConfig in static fields, sets logging from the debug flag, points ApiEndpoints.reportUrl at
 * the config's upload URL, stores the app key and enqueues one DeviceTrace record. reportEvent
 * reuses the CommonInfo built from the config and DeviceInfo, adds the role fields and enqueues a
 * RoleTrace record. Each payload goes into its record as Base64 text of the bytes "01" followed by
 * the serialized message.
 */
package tracker;

import android.content.Context;

import app.crypto.AppLog;
import app.crypto.DeviceInfo;
import app.report.EventReporter;
import app.trace.CommTraceProto;
import app.trace.DeviceTraceProto;
import app.trace.RoleTraceProto;
import app.trace.TraceRecord;

import com.dalterio.open.common.EncodeUtils;
import com.dalterio.open.common.TimeUtil;
import com.google.protobuf.MessageLite;

import config.ApiEndpoints;
import config.PrefsStore;

import model.InitConfig;
import model.RoleInfo;

/**
 * Entry of the trace reporter: init enqueues a "DeviceTrace" event, reportEvent a "RoleTrace" event.
 * EventReporter uploads them.
 */
public final class TraceReporter {

    private static Context context;
    private static InitConfig config;

    private TraceReporter() {
    }

    public static void init(Context ctx, InitConfig initConfig) {
        // Keeping the application context stops the static field from holding the caller's
        // activity.
        context = ctx.getApplicationContext();
        config = initConfig;
        new AppLog.Builder().setEnabled(initConfig.isDebug()).build();
        ApiEndpoints.reportUrl = initConfig.getUpLoadURL();
        // The app key is the encrypted config that EncryptedConfig decrypts for signing.
        PrefsStore.saveEncryptedConfig(context, initConfig.getAppKey());

        // The same CommonInfo is nested inside DeviceError and also sent as the record's own
        // common_info field.
        CommTraceProto.CommonInfo commonInfo = commonInfo();
        DeviceTraceProto.DeviceError deviceError = DeviceTraceProto.DeviceError.newBuilder()
                .setCommonInfo(commonInfo)
                .setModel(DeviceInfo.getModel())
                .setBrand(DeviceInfo.getBrand())
                .setOsVersion(DeviceInfo.getOsVersion())
                .setCpuAbi(DeviceInfo.getCpuAbi())
                .setTotalMemory(DeviceInfo.getTotalMemory(context))
                .addAllThermalTemps(DeviceInfo.getThermalTemps())
                .build();
        EventReporter.getInstance(context).enqueue(newRecord("DeviceTrace")
                .setCommon_info(encode(commonInfo))
                .setDevice_node_info(encode(deviceError)));
    }

    /**
     * Does nothing before init.
     */
    public static void reportEvent(RoleInfo roleInfo) {
        // config doubles as the init flag; commonInfo and newRecord call methods on it and would
        // throw on null.
        if (config == null) {
            AppLog.error("TraceReporter.reportEvent before init");
            return;
        }
        // toBuilder keeps the app, channel, device and uuid fields and adds the role fields on top
        // of them.
        CommTraceProto.CommonInfo commonInfo = commonInfo().toBuilder()
                .setRoleName(nonNull(roleInfo.getRoleName()))
                .setServerId(nonNull(roleInfo.getServerId()))
                .setServerName(nonNull(roleInfo.getServerName()))
                .setVipLevel(roleInfo.getVipLevel())
                .setRoleBalance(nonNull(roleInfo.getRoleBalance()))
                .setExtra(nonNull(roleInfo.getExtra()))
                .build();
        RoleTraceProto.RoleError roleError = RoleTraceProto.RoleError.newBuilder()
                .setCommonInfo(commonInfo)
                .setStep(roleInfo.getRoleLevel())
                .build();
        EventReporter.getInstance(context).enqueue(newRecord("RoleTrace")
                .setCommon_info(encode(commonInfo))
                .setRole_info(encode(roleError)));
    }

    private static CommTraceProto.CommonInfo commonInfo() {
        return CommTraceProto.CommonInfo.newBuilder()
                .setAppId(nonNull(config.getAppId()))
                .setCchId(nonNull(config.getCchId()))
                .setDeviceId(nonNull(config.getDeviceId()))
                .setHasGameSdk(config.isHasGameSDK())
                .setSdkVersion(nonNull(DeviceInfo.getSdkVersion(context)))
                .setAppVersion(nonNull(DeviceInfo.getAppVersion(context)))
                .setPackageName(nonNull(DeviceInfo.getPackageName(context)))
                .setUuid(DeviceInfo.getOrCreateUuid(context))
                .build();
    }

    private static TraceRecord newRecord(String event) {
        return new TraceRecord()
                .setEvent(event)
                .setAppId(config.getAppId())
                .setCchId(config.getCchId())
                .setTime(String.valueOf(TimeUtil.getCurrentServiceTime()));
    }

    // The inverse of EventReporter's decoding: Base64 of the "01" header followed by the message.
    private static String encode(MessageLite message) {
        return EncodeUtils.base64Encode2String(DeviceInfo.concatBytes("01".getBytes(), message.toByteArray()));
    }

    /**
     * Protobuf string setters throw on null, so each optional string passes through here.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
