package com.obbedex.services.external.hex;

/**
 * What every request to the SDK server carries; the device info is sent with each request.
 */
public class RequestConfig {
    private static final RequestConfig INSTANCE = new RequestConfig();

    private String deviceInfo;

    public static RequestConfig getInstance() {
        return INSTANCE;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
