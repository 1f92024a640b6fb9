/*
 * Name-and-password login page. createView inflates the layout and keeps its name, password and
 * button views, and bindAccountItems then wires the button, relying on showView calling them in
 * that order. A click checks the fields, sends the login request and hands a success to
 * SdkManager.
 */
package com.dalterio.module.user;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalterio.framework.net.HttpCallback;
import com.dalterio.framework.net.HttpResponse;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.common.api.AccountApi;
import com.dalterio.module.core.SdkManager;
import com.dalterio.module.user.accountswitch.base.BaseSwitchView;

import org.json.JSONException;

/**
 * "main_login"：账号密码登录
 */
public class MainLoginView extends BaseSwitchView<MainLoginView> {

    private EditText nameEdit;
    private EditText passwordEdit;
    private Button loginButton;

    public MainLoginView(Activity activity, LoginController controller) {
        super(activity, controller);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId("rsdk_user_main_login", activity), null);
        nameEdit = view.findViewById(ResUtils.getId("rsdk_user_ml_name_et", activity));
        passwordEdit = view.findViewById(ResUtils.getId("rsdk_user_ml_password_et", activity));
        loginButton = view.findViewById(ResUtils.getId("rsdk_user_ml_login_btn", activity));
        return view;
    }

    @Override
    protected void bindAccountItems() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, but the password is sent exactly as typed, spaces included.
                final String name = nameEdit.getText().toString().trim();
                final String password = passwordEdit.getText().toString();
                // Empty input only shows a toast; no request is sent.
                if (name.isEmpty() || password.isEmpty()) {
                    ToastUtils.showShort(activity, activity.getString(ResUtils.getStringId("rsdk_user_login_empty", activity)));
                    return;
                }
                AccountApi.login(activity, name, password, new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) throws JSONException {
                        // Closes the dialog before SdkManager saves the account and reports the
                        // uid and token.
                        onDismissed();
                        SdkManager.getInstance().onLoginSuccess(name, password, response);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Shows the message and re-shows the dialog. If onLoginSuccess throws,
                        // AccountApi also ends up here with code -1, after the dialog was already
                        // dismissed.
                        onError(code, msg);
                    }
                });
            }
        });
    }
}
