/*
 * Holds one trace event as string fields plus a retry counter, and converts it to and from a
 * JSONObject using snake_case keys such as "app_id" and "retry_count". Setters return the record,
 * so fromJson can build it in one chained expression. toJson writes the same keys that fromJson
 * reads, so a record survives a round trip.
 */
package app.trace;

import app.crypto.DeviceInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceRecord {

    /**
     * Starts at 0 for a new record; fromJson overwrites it with the stored "retry_count" value.
     */
    private int retryCount = 0;

    private String event;

    private String cchId;

    private String common_info;

    private String appId;

    private String device_node_info;

    private String event_error_info;

    private String extra;

    private String role_info;

    private String time;

    public int getRetryCount() {
        return retryCount;
    }

    public TraceRecord setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public TraceRecord setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TraceRecord setCchId(String cchId) {
        this.cchId = cchId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getCchId() {
        return cchId;
    }

    /**
     * Adds one in place with no upper bound, so the int wraps negative after Integer.MAX_VALUE.
     */
    public void incrementRetryCount() {
        retryCount++;
    }


    public String getCommonInfo() {
        return common_info;
    }

    public TraceRecord setCommon_info(String common_info) {
        this.common_info = common_info;
        return this;
    }

    public String getDeviceNodeInfo() {
        return device_node_info;
    }

    public TraceRecord setDevice_node_info(String device_node_info) {
        this.device_node_info = device_node_info;
        return this;
    }

    public String getEventErrorInfo() {
        return event_error_info;
    }

    public TraceRecord setEvent_error_info(String event_error_info) {
        this.event_error_info = event_error_info;
        return this;
    }

    public TraceRecord setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getRoleInfo() {
        return role_info;
    }

    public TraceRecord setRole_info(String role_info) {
        this.role_info = role_info;
        return this;
    }

    public String getTime() {
        return time;
    }

    public TraceRecord setTime(String time) {
        this.time = time;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public TraceRecord setEvent(String event) {
        this.event = event;
        return this;
    }

    /**
     * Each field is read through the DeviceInfo helpers rather than JSONObject getters. If a
     * JSONException is thrown anywhere in the try block, the stack trace is printed and the method
     * returns null, so callers must handle a null result.
     */
    public static TraceRecord fromJson(JSONObject json) {
        try {
            String event = DeviceInfo.optString(json, "event");
            String common_info = DeviceInfo.optString(json, "common_info");
            String device_node_info = DeviceInfo.optString(json, "device_node_info");
            String event_error_info = DeviceInfo.optString(json, "event_error_info");
            String role_info = DeviceInfo.optString(json, "role_info");
            String appId = DeviceInfo.optString(json, "app_id");
            String cchId = DeviceInfo.optString(json, "cch_id");
            String time = DeviceInfo.optString(json, "time");
            int retryCount = DeviceInfo.optInt(json, "retry_count");
            return new TraceRecord()
                    .setEvent(event)
                    .setCommon_info(common_info)
                    .setDevice_node_info(device_node_info)
                    .setEvent_error_info(event_error_info)
                    .setRole_info(role_info)
                    .setAppId(appId)
                    .setCchId(cchId)
                    .setTime(time)
                    .setExtra(DeviceInfo.optString(json, "extra"))
                    .setRetryCount(retryCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static JSONObject toJson(TraceRecord record) {
        // A null record gives null rather than an empty object.
        if (record == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // With org.json, put with a null value removes the key, so any field that is null is left
        // out of the result instead of being written as JSON null.
        try {
            jsonObject.put("event", record.getEvent());
            jsonObject.put("common_info", record.getCommonInfo());
            jsonObject.put("device_node_info", record.getDeviceNodeInfo());
            jsonObject.put("event_error_info", record.getEventErrorInfo());
            jsonObject.put("role_info", record.getRoleInfo());
            jsonObject.put("app_id", record.getAppId());
            jsonObject.put("cch_id", record.getCchId());
            jsonObject.put("time", record.getTime());
            // extra has no getter, so the private field is read directly, which is allowed because
            // toJson is a static method of the same class.
            jsonObject.put("extra", record.extra);
            jsonObject.put("retry_count", record.getRetryCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
