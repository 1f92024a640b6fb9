/*
 * Singleton that starts login, account switching and logout, and remembers the Activity and
 * Callback from the latest login or switchAccount call. Later results, such as onLoginSuccess from
 * a login page, and logout use those stored references. A loggedIn flag decides what switchAccount
 * shows.
 */
package com.dalterio.module.core;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.net.HttpResponse;
import com.dalterio.module.accountswitch.LoginSwitchView;
import com.dalterio.module.floatwindow.dialog.AccountDialog;
import com.dalterio.module.user.LoginController;
import com.dalterio.module.user.storage.AccountStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号模块入口：登录、切换账号、登出
 */
public class SdkManager {

    /**
     * 登录结果回调给平台
     */
    public interface Callback {
        void onSuccess(Bundle bundle);

        void onFailed(String msg);

        void onLogout();
    }

    private static SdkManager instance;

    private Activity activity;
    private Callback callback;
    private boolean loggedIn;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * 有保存的账号时显示切换账号页，没有时显示 "main_login"
     */
    public void login(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // An empty saved list opens the password login page; one or more saved accounts open the
        // switch page.
        new LoginController(activity).navigate(AccountStorage.getAccounts(activity).isEmpty()
                ? "main_login" : LoginSwitchView.SWITCH_TAG);
    }

    /**
     * 已登录时先显示切换提醒页，未登录时同登录
     */
    public void switchAccount(Activity activity, Callback callback) {
        if (!loggedIn) {
            login(activity, callback);
            return;
        }
        this.activity = activity;
        this.callback = callback;
        AccountDialog dialog = new AccountDialog(activity);
        // Locked so the back key cannot close the warning page.
        dialog.setLocked(true);
        dialog.showPage("switch_warning", "switch_warning", null);
    }

    /**
     * 账号登录成功：保存为当前账号，uid 和 token 交给平台
     */
    public void onLoginSuccess(String name, String password, HttpResponse response) throws JSONException {
        AccountStorage.save(activity, name, password);
        loggedIn = true;
        JSONObject data = response.getData();
        Bundle bundle = new Bundle();
        // data must hold string values for uid and token. A missing value or data object throws,
        // and when this runs from an AccountApi callback that becomes onFailure(-1, ...).
        bundle.putString("uid", data.getString("uid"));
        bundle.putString("token", data.getString("token"));
        callback.onSuccess(bundle);
    }

    public void logout() {
        // Needs an earlier login or switchAccount call, since activity and callback come from it;
        // the stored uid is cleared before the platform is told.
        loggedIn = false;
        SdkConfig.setUid(activity, "");
        callback.onLogout();
    }
}
