/*
 * Persists the SDK's login record, a generated device string and the init and CI entries in a
 * private SharedPreferences file named mumu_sdk_data, reached through one shared instance. Every
 * call looks the preferences up afresh from the context MuMuApiImpl holds, so that context must
 * exist before any method here runs. Login info is stored as JSON text under one key and parsed
 * back through JsonUtil; writes use apply, so later reads in the same process see them at once
 * while the disk write finishes in the background.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;

import java.util.UUID;

/**
 * What the SDK keeps between runs, in the app's SharedPreferences: the login, the init and CI
 * data, and the device info sent with requests.
 */
public class SdkDataManager {
    private static final SdkDataManager INSTANCE = new SdkDataManager();
    private static final String KEY_LOGIN_INFO = "login_info";
    private static final String KEY_INIT_DATA = "init_data";
    private static final String KEY_CI_DATA = "ci_data";
    private static final String KEY_DEVICE_INFO = "device_info";

    public static SdkDataManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MuMuApiImpl.getInstance().getContext().getSharedPreferences("mumu_sdk_data", Context.MODE_PRIVATE);
    }

    public LoginInfo getLoginInfo() {
        return JsonUtil.fromJson(prefs().getString(KEY_LOGIN_INFO, null), LoginInfo.class);
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        prefs().edit().putString(KEY_LOGIN_INFO, JsonUtil.toJson(loginInfo)).apply();
    }

    public void clearInitData() {
        prefs().edit().remove(KEY_INIT_DATA).apply();
    }

    public void clearCiData() {
        prefs().edit().remove(KEY_CI_DATA).apply();
    }

    public void clearDeviceData() {
        prefs().edit().remove(KEY_DEVICE_INFO).apply();
    }

    public void regenerateDeviceInfo() {
        // Each call stores a new random UUID, replacing whatever device string was there before.
        prefs().edit().putString(KEY_DEVICE_INFO, UUID.randomUUID().toString()).apply();
    }

    public String getDeviceInfo() {
        // Null until regenerateDeviceInfo has run, and null again after clearDeviceData.
        return prefs().getString(KEY_DEVICE_INFO, null);
    }
}
