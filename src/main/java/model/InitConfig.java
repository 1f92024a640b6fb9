/*
 * Mutable settings holder whose setters return this so calls chain, e.g. new
 * InitConfig().setAppId(a).setCchId(c). The constructor sets debug and hasGameSDK to false, mStep
 * to 0, and upLoadURL and deviceId to empty. mStep has no accessor and appears only in toString.
 */
package model;

public class InitConfig {
    /**
     * Left null by the constructor, so their getters return null until the matching setter runs.
     */
    private String cchId, appkey, appId;
    private boolean debug;
    private String upLoadURL;
    private String deviceId;
    private int mStep;
    private boolean hasGameSDK;
    public InitConfig(){
        mStep = 0;
        debug = false;
        upLoadURL = "";
        hasGameSDK = false;
        deviceId = "";
    }

    public String getAppId() {
        return appId;
    }

    public InitConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppKey() {
        return appkey;
    }

    public InitConfig setAppKey(String appkey) {
        this.appkey = appkey;
        return this;
    }

    public String getCchId() {
        return cchId;
    }

    public InitConfig setCchId(String cchId) {
        this.cchId = cchId;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public InitConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getUpLoadURL() {
        return upLoadURL;
    }

    public InitConfig setUpLoadURL(String url) {
        this.upLoadURL = url;
        return this;
    }

    public boolean isHasGameSDK() {
        return hasGameSDK;
    }

    public InitConfig setHasGameSDK(boolean has) {
        this.hasGameSDK = has;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public InitConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Prints every field, including appkey and deviceId, as stored; ids never set print as "null".
     */
    @Override
    public String toString() {
        return "InitConfig{" +
                "appkey='" + appkey + '\'' +
                ", cchId='" + cchId + '\'' +
                ", appId='" + appId + '\'' +
                ", mStep=" + mStep +
                ", debug=" + debug +
                ", upLoadURL='" + upLoadURL + '\'' +
                ", hasGameSDK=" + hasGameSDK +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
