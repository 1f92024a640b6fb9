/*
 * Presenter for the switch page: switchAccount sends a login with the saved credentials and passes
 * the result to the view and to SdkManager. loadAccounts and onViewShown only write debug logs.
 */
package com.dalterio.module.user.presenter;

import android.content.Context;

import com.dalterio.framework.net.HttpCallback;
import com.dalterio.framework.net.HttpResponse;
import com.dalterio.framework.utils.LogUtil;
import com.dalterio.module.SjoysApplication;
import com.dalterio.module.common.api.AccountApi;
import com.dalterio.module.core.SdkManager;
import com.dalterio.module.user.contract.AccountSwitchContract;

import org.json.JSONException;

public class AccountSwitchPresenter implements AccountSwitchContract.Presenter {

    private final AccountSwitchContract.View view;
    /**
     * Read when the presenter is built, so SjoysApplication.onCreate must have run already;
     * otherwise context is null.
     */
    private final Context context = SjoysApplication.getInstance();

    public AccountSwitchPresenter(AccountSwitchContract.View view) {
        this.view = view;
    }

    @Override
    public void loadAccounts() {
        // 账号由 AccountStorage 按登录先后保存，页面直接读取
        LogUtil.d(context, "loadAccounts");
    }

    @Override
    public void switchAccount(final String name, final String password) {
        AccountApi.login(context, name, password, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) throws JSONException {
                // The view closes first, then SdkManager saves the account and reports uid and
                // token. If that throws, AccountApi calls onFailure with -1, and view.onError
                // follows.
                view.onDismissed();
                SdkManager.getInstance().onLoginSuccess(name, password, response);
            }

            @Override
            public void onFailure(int code, String msg) {
                view.onError(code, msg);
            }
        });
    }

    @Override
    public void onViewShown() {
        LogUtil.d(context, "显示切换账号页");
    }
}
