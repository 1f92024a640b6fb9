/*
 * Base for login dialog pages that share the controller's one dialog. T is the subclass itself, so
 * showView can return it typed, as MainLoginView does with BaseSwitchView<MainLoginView>.
 */
package com.dalterio.module.user.accountswitch.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.user.LoginController;

/**
 * 登录对话框里的页面：createView 建页面，bindAccountItems 填内容
 */
public abstract class BaseSwitchView<T> {

    protected Activity activity;
    protected LoginController controller;

    public BaseSwitchView(Activity activity, LoginController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    protected abstract View createView();

    protected abstract void bindAccountItems();

    @SuppressWarnings("unchecked")
    public T showView() {
        Dialog dialog = controller.getDialog();
        // Content goes in before bindAccountItems, which relies on the views createView stored,
        // and the dialog is shown last.
        dialog.setContentView(createView());
        bindAccountItems();
        dialog.show();
        return (T) this;
    }

    /** 登录请求中先隐藏，出错时再显示 */
    public void hide() {
        TimeUtils.stop();
        controller.getDialog().hide();
    }

    /** 登录完成，关闭对话框 */
    public void onDismissed() {
        // Dismissing also runs the controller's dismiss listener, which stops the ticker.
        controller.getDialog().dismiss();
    }

    /** 提示错误，页面留着重试 */
    public void onError(int errorCode, String errorMsg) {
        ToastUtils.showShort(activity, errorMsg);
        // show works whether the dialog was hidden or dismissed.
        controller.getDialog().show();
    }
}
