/*
 * Returns the app key from the bundled ini through the SdkConfig singleton; the result is null
 * when the key is absent.
 */
package com.dalterio.framework.app;

import android.content.Context;

import com.dalterio.framework.config.SdkConfig;

/**
 * 应用信息
 */
public class AppInfo {

    /** 游戏的 app key（sjoys_app.ini 的 game_encrypt_app_key） */
    public static String getAppKey(Context context) {
        return SdkConfig.getInstance(context).getGameEncryptAppKey();
    }
}
