/*
 * Builds a warning page inside a switch dialog and wires its two buttons. Bind unlocks the dialog,
 * opens its "user" page and dispatches "visitor_bind_phone" through the shared AccountDialog
 * handler. Switch dismisses the dialog, reports a stats dot and logs out through SdkManager. The
 * listeners use buttons that only createView assigns, so createView must run before initListeners.
 */
package com.dalterio.module.switchwarning;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.core.SdkManager;
import com.dalterio.module.core.constants.SdkConstants;
import com.dalterio.module.floatwindow.dialog.AccountDialog;
import com.dalterio.module.floatwindow.dialog.EventDispatcher;
import com.dalterio.module.floatwindow.dialog.SwitchContext;
import com.dalterio.module.floatwindow.view.base.BaseWarningView;
import com.dalterio.module.report.DotConfigs;
import com.dalterio.module.report.StatsReporter;

/**
 * context and switchContext come from BaseWarningView, since this class declares neither.
 */
public class SwitchWarningView extends BaseWarningView {

    private ImageView warningIcon;
    private TextView tipsText;
    private Button bindButton;
    private Button switchButton;

    public SwitchWarningView(SwitchContext switchContext) {
        super(switchContext);
    }

    @Override
    protected void initListeners() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContext.dialog.setLocked(false);
                switchContext.dialog.showPage("user", "user", null);
                ((EventDispatcher) AccountDialog.currentHandler).dispatch("visitor_bind_phone");
            }
        });


        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchContext.dialog.dismiss();
                // The same string names the dot and keys its numeric id in
                // DotConfigs.Events.idByName, so a rename must change both.
                StatsReporter.report(context, SdkConfig.getUid(context),
                        "sdkDot", "sdkDot",
                        "more_set_loginout_button",
                        "", SdkConstants.SDK_ID, true,
                        DotConfigs.Events.idByName.get("more_set_loginout_button"));
                // log the current account out
                SdkManager.getInstance().logout();
            }
        });
    }

    @Override
    protected View createView() {
        // With a null parent, the inflated root is returned unattached to any view group.
        View v = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("rsdk_fw_switch_warning", context), null);
        // Ids are resolved from string names at run time, so a renamed layout id is not caught at
        // compile time.
        warningIcon = v.findViewById(ResUtils.getId("rsdk_fw_ba_p_p_warning_iv", context));
        tipsText = v.findViewById(ResUtils.getId("rsdk_fw_ba_p_p_tips_tv", context));
        bindButton = v.findViewById(ResUtils.getId("rsdk_fw_ba_a_bind_btn", context));
        switchButton = v.findViewById(ResUtils.getId("rsdk_fw_ba_a_switch_btn", context));
        return v;
    }
}
