/*
 * Keeps one process-wide config, loaded once from the ini asset into a Properties table. Its
 * getters return the raw string for a key, or null when the key or the whole file is missing. The
 * logged-in uid is kept apart, in private shared preferences, through static methods that need a
 * Context on each call.
 */
package com.dalterio.framework.config;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 游戏配置，读取 assets/sjoys_app.ini；另记录当前登录用户的 uid
 */
public class SdkConfig {

    private static final String INI_NAME = "sjoys_app.ini";
    private static final String PREFS_NAME = "sjoy_sdk";
    private static SdkConfig instance;

    private final Properties props = new Properties();

    private SdkConfig(Context context) {
        // A missing or unreadable asset is only printed; props stays empty, and each ini getter
        // then returns null.
        try (InputStream in = context.getAssets().open(INI_NAME)) {
            props.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized SdkConfig getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new SdkConfig(context.getApplicationContext());
        }
        return instance;
    }

    public String getApp_id() {
        return props.getProperty("app_id");
    }

    public String getCch_id() {
        return props.getProperty("cch_id");
    }

    public String getMd_id() {
        return props.getProperty("md_id");
    }

    public String getSdk_version() {
        return props.getProperty("sdkversion");
    }

    public String getGameEncryptAppKey() {
        return props.getProperty("game_encrypt_app_key");
    }

    /** 渠道平台类名 */
    public String getPlatformClass() {
        return props.getProperty("platform_class");
    }

    /** SDK 服务器地址 */
    public String getServerUrl() {
        return props.getProperty("server_url");
    }

    /** 客服页面地址 */
    public String getServiceUrl() {
        return props.getProperty("service_url");
    }

    public static String getUid(Context context) {
        // Returns an empty string when no uid has been stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("uid", "");
    }

    public static void setUid(Context context, String uid) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
    }
}
