/*
 * Base for dialog pages. It takes its context from the dialog in SwitchContext, and getView builds
 * a fresh view with createView before initListeners, so listeners can reach the views just
 * created.
 */
package com.dalterio.module.floatwindow.view.base;

import android.content.Context;
import android.view.View;

import com.dalterio.module.floatwindow.dialog.SwitchContext;

/**
 * 浮窗页面：createView 建页面，initListeners 接上按钮
 */
public abstract class BaseWarningView {

    protected Context context;
    protected SwitchContext switchContext;

    public BaseWarningView(SwitchContext switchContext) {
        this.switchContext = switchContext;
        this.context = switchContext.dialog.getContext();
    }

    protected abstract View createView();

    protected abstract void initListeners();

    public View getView() {
        View view = createView();
        initListeners();
        return view;
    }
}
