/*
 * Dialog that shows one page at a time: "user" gets a UserView, and any other name gets a
 * SwitchWarningView, both built through the shared SwitchContext. The page last shown by any
 * instance is kept in the static currentHandler.
 */
package com.dalterio.module.floatwindow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalterio.module.floatwindow.view.UserView;
import com.dalterio.module.floatwindow.view.base.BaseWarningView;
import com.dalterio.module.switchwarning.SwitchWarningView;

/**
 * 账号浮窗：显示 "user" 页或切换提醒页
 */
public class AccountDialog extends Dialog {

    /** 当前显示的页面 */
    public static Object currentHandler;

    private final SwitchContext switchContext = new SwitchContext(this);

    public AccountDialog(Context context) {
        super(context);
        // Must come before setContentView, which showPage calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** 锁定时不能返回键关闭 */
    public void setLocked(boolean locked) {
        setCancelable(!locked);
    }

    public void showPage(String page, String tag, Bundle args) {
        BaseWarningView view = "user".equals(page) ? new UserView(switchContext) : new SwitchWarningView(switchContext);
        currentHandler = view;
        View content = view.getView();
        content.setTag(tag);
        setContentView(content);
        show();
    }
}
