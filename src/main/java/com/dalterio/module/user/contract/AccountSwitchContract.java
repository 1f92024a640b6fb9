/*
 * Pairs a page that takes a presenter and hears of login failure or completion with a presenter
 * that loads accounts and logs in with saved credentials.
 */
package com.dalterio.module.user.contract;

/**
 * 切换账号页的 View 与 Presenter
 */
public interface AccountSwitchContract {

    interface View {
        void setPresenter(Presenter presenter);

        /** 登录失败 */
        void onError(int errorCode, String errorMsg);

        /** 登录完成，页面关闭 */
        void onDismissed();
    }

    interface Presenter {
        void loadAccounts();

        /** 用保存的账号密码登录 */
        void switchAccount(String name, String password);

        void onViewShown();
    }
}
