package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * Stand-in for the MuMu channel SDK (not the real SDK): the callbacks that the channel SDK
 * hands its results to.
 */
public interface HubAction {
    void onInit(int code, String errorMsg);

    void onLogin(int code, String errorMsg, UserInfo userInfo);

    void onPay(int code, String errorMsg, PayInfo payInfo);

    void onLogout(int code);

    void onQuit(boolean isConfirmed);

    void onSplash();

    void onIsShowingSdkUi(boolean isShow);
}
