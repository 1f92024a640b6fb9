/*
 * Callbacks through which the SDK tells the game the results of init, login, logout, payment, exit
 * and account switch, each as a success and a failure method, with Bundles for result data.
 */
package com.dalterio.msdk;

import android.os.Bundle;

/**
 * SDK 回调给游戏的结果
 */
public interface SJoyMsdkCallback {
    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String msg);
}
