/*
 * Implements the PlatformCore hooks without an external channel: init reports success at once, and
 * login and switch go to SdkManager with a callback from accountCallback whose flag sends results
 * to the login or switch handlers. Logout notices from SdkManager go straight to the game.
 */
package com.dalterio.msdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dalterio.framework.utils.LogUtil;
import com.dalterio.module.core.SdkManager;
import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * SJOY 自己实现的平台类
 * 继承 PlatformCore 类并重写相关方法
 */
public class SJoyPlatform extends PlatformCore {

    /**
     * 自有平台无需初始化渠道，直接回调初始化成功
     */
    @Override
    public void mInit(Context context) {
        super.mInit(context);
        getPlatformCallBack().onInitSuccess();
    }

    /**
     * 登录与切换账号走账号模块
     */
    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        SdkManager.getInstance().login((Activity) context, accountCallback(false));
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);
        SdkManager.getInstance().switchAccount((Activity) context, accountCallback(true));
    }

    private SdkManager.Callback accountCallback(final boolean isSwitch) {
        return new SdkManager.Callback() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleLoginAndSwitchCallbackBundle(isSwitch, bundle);
            }

            // Every switch failure, whatever its cause, becomes switch_cancel, so the game never
            // sees msg during a switch; login failures keep msg unchanged.
            @Override
            public void onFailed(String msg) {
                // 切换账号时玩家退出登录，按取消切换回调
                handleLoginAndSwitchCallbackFail(isSwitch, isSwitch ? "switch_cancel" : msg);
            }

            @Override
            public void onLogout() {
                getPlatformCallBack().onLogoutSuccess();
            }
        };
    }

    /**
     * 扩展接口，这里只记录传入的参数
     */
    @Override
    public void mCallExtendsAPI(Bundle extras) {
        // A null extras throws NullPointerException on toString; nothing else is done with the
        // bundle.
        LogUtil.d(mContext, "mCallExtendsAPI bundle --> " + extras.toString());

    }
}
