/*
 * Page whose view starts as an empty FrameLayout. On the bind-phone event it fills the frame with
 * a form whose button sends the phone number to the server, toasts the result and closes the
 * owning dialog on success. The container comes from createView, so dispatch must run after
 * getView.
 */
package com.dalterio.module.floatwindow.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalterio.framework.net.HttpCallback;
import com.dalterio.framework.net.HttpResponse;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.api.AccountApi;
import com.dalterio.module.floatwindow.dialog.EventDispatcher;
import com.dalterio.module.floatwindow.dialog.SwitchContext;
import com.dalterio.module.floatwindow.view.base.BaseWarningView;

/**
 * "user" 页：收到 "visitor_bind_phone" 时显示绑定手机表单
 */
public class UserView extends BaseWarningView implements EventDispatcher {

    private FrameLayout container;

    public UserView(SwitchContext switchContext) {
        super(switchContext);
    }

    @Override
    protected View createView() {
        container = new FrameLayout(context);
        return container;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void dispatch(String event) {
        // Events other than this one change nothing.
        if (!"visitor_bind_phone".equals(event)) {
            return;
        }
        // The container is passed so the form gets its layout params, but attachToRoot is false;
        // the form is added further below.
        View form = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("rsdk_fw_bind_phone", context), container, false);
        final EditText phoneEdit = form.findViewById(ResUtils.getId("rsdk_fw_bp_phone_et", context));
        form.findViewById(ResUtils.getId("rsdk_fw_bp_bind_btn", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed, so " 13812345678 " is sent as "13812345678".
                AccountApi.bindPhone(context, phoneEdit.getText().toString().trim(), new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        ToastUtils.showShort(context, context.getString(ResUtils.getStringId("rsdk_fw_bind_phone_success", context)));
                        switchContext.dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showShort(context, msg);
                    }
                });
            }
        });
        // Clearing first means a repeated event replaces the form instead of stacking a second
        // one.
        container.removeAllViews();
        container.addView(form);
    }
}
