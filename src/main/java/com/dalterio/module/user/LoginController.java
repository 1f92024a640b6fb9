/*
 * Owns the login dialog that its pages share, creating it on first use, and shows a page by name;
 * unknown names show nothing.
 */
package com.dalterio.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.accountswitch.LoginSwitchView;

/**
 * 登录对话框，按名字切换页面："main_login" 与切换账号页
 */
public class LoginController {

    private final Activity activity;
    private Dialog dialog;

    public LoginController(Activity activity) {
        this.activity = activity;
    }

    public void navigate(String page) {
        if ("main_login".equals(page)) {
            new MainLoginView(activity, this).showView();
        } else if (LoginSwitchView.SWITCH_TAG.equals(page)) {
            new LoginSwitchView(activity, this).showView();
        }
    }

    public Dialog getDialog() {
        if (dialog == null) {
            dialog = new Dialog(activity);
            // Must run before a page calls setContentView on this dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Stops the login-time ticker so it does not keep running after the dialog
                    // closes; hide does not trigger this.
                    TimeUtils.stop();
                }
            });
        }
        return dialog;
    }
}
