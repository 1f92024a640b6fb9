/*
 * Holder giving each page a reference to its owning AccountDialog.
 */
package com.dalterio.module.floatwindow.dialog;

/**
 * 浮窗页面共用的对话框
 */
public class SwitchContext {

    public AccountDialog dialog;

    public SwitchContext(AccountDialog dialog) {
        this.dialog = dialog;
    }
}
