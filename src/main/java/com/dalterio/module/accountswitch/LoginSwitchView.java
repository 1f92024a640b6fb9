/*
 * Shows a quick-switch login screen with the most recent stored account and its last-login time.
 * From there the user can enter with that account, pick another stored account from a drop-down
 * popup, or go to the main login screen. bindAccountItems depends on the widgets that createView
 * looks up. The switch itself goes to a presenter set in the constructor, which reports failures
 * back through onError. The fields currentAccount and accounts are shared by the first binding and
 * the popup callbacks, so the enter button submits whichever account was shown last.
 */
package com.dalterio.module.accountswitch;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.app.AppInfo;
import com.dalterio.framework.net.HttpCallback;
import com.dalterio.framework.net.HttpResponse;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.framework.utils.StringUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.SjoysApplication;
import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.common.api.AccountApi;
import com.dalterio.module.report.DotConfigs;
import com.dalterio.module.report.StatsReporter;
import com.dalterio.module.user.AccountPopup;
import com.dalterio.module.user.LoginController;
import com.dalterio.module.core.SdkManager;
import com.dalterio.module.user.accountswitch.base.BaseSwitchView;
import com.dalterio.module.user.contract.AccountSwitchContract;
import com.dalterio.module.user.model.AccountItem;
import com.dalterio.module.user.presenter.AccountSwitchPresenter;
import com.dalterio.module.user.storage.AccountStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as both the screen and the view side of the account-switch contract: it forwards user
 * actions to the presenter and handles its error callbacks.
 */
public class LoginSwitchView extends BaseSwitchView<LoginSwitchView> implements AccountSwitchContract.View {

    public static final String SWITCH_TAG = "switch_tag";
    /**
     * Set by the constructor through setPresenter; bindAccountItems, showView and the unfreeze
     * retry all call it, so it must never be replaced with null.
     */
    private AccountSwitchContract.Presenter presenter;

    private Button enterButton;
    private TextView otherLoginButton;
    ImageView icon;
    ImageView selectedIcon;
    TextView nameText;
    TextView timeText;
    ImageView expandButton;
    RelativeLayout nameLayout;
    View rootView;

    /**
     * The account the enter button submits. It is null when storage holds no accounts and is
     * replaced whenever the popup reports a selection or change.
     */
    AccountItem currentAccount;
    AccountPopup popup;
    /**
     * Snapshot read from storage at bind time; the popup lists this same instance, and its size
     * decides the popup height.
     */
    ArrayList<AccountItem> accounts = null;

    /**
     * TimeUtils calls this with formatted text on each tick; setting VISIBLE here undoes the GONE
     * applied when an account had no last-login time.
     */
    TimeUtils.Callback timeCallback = new TimeUtils.Callback() {
        @Override
        public void onTick(String timeDate) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(timeDate);
        }
    };

    public LoginSwitchView(Activity activity, LoginController controller) {
        super(activity, controller);
        // The presenter has to exist before bindAccountItems or showView run, because both call it
        // without a null check.
        setPresenter(new AccountSwitchPresenter(this));
    }

    @Override
    protected void bindAccountItems() {
        // Asks the presenter to load accounts, but the list used below is read straight from
        // AccountStorage afterwards.
        presenter.loadAccounts();

        accounts = AccountStorage.getAccounts(activity);
        // Reset so that an account from an earlier bind is not submitted when storage is now
        // empty.
        currentAccount = null;

        if (accounts != null && !accounts.isEmpty()) {
            // 加载当前账号列表最新登录账号
            currentAccount = accounts.get(0);

            String accountNameStr = currentAccount.getName();
            // A name is shown as a phone only if isMobile accepts it and it is exactly 11
            // characters; it is then masked and gets the phone icon, otherwise the raw name gets
            // the person icon. Both popup callbacks repeat this rule, so change all three
            // together.
            if (StringUtils.isMobile(accountNameStr) && accountNameStr.length() == 11) {
                nameText.setText(StringUtils.maskPhone(accountNameStr));
                icon.setImageResource(ResUtils.getDrawableId("rsdk_user_phone_light", activity));
            } else {
                nameText.setText(accountNameStr);
                icon.setImageResource(ResUtils.getDrawableId("rsdk_user_red_people", activity));
            }

            // A last-login time of zero or less counts as none, so the label is hidden instead of
            // starting the ticker.
            if (currentAccount.getLastLoginTime() > 0) {
                TimeUtils.start(activity, currentAccount.getLastLoginTime(), timeCallback);
            } else {
                timeText.setVisibility(View.GONE);
            }

            // The check mark appears only when the shown account's name equals the name of the
            // account storage marks as current; the two are compared by name only.
            AccountItem account = AccountStorage.getCurrent(activity);

            if (account == null) {
                selectedIcon.setVisibility(View.GONE);
            } else {
                if (currentAccount.getName().equals(account.getName())) {
                    selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    selectedIcon.setVisibility(View.GONE);
                }
            }

            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restarts the ticker on expand so the label again follows currentAccount.
                    if (currentAccount.getLastLoginTime() > 0) {
                        TimeUtils.start(activity, currentAccount.getLastLoginTime(), timeCallback);
                    }

                    // Switches the arrow and background to the expanded look; onPopupDismissed
                    // puts back the collapsed resources.
                    expandButton.setImageResource(ResUtils.getDrawableId(
                            "rsdk_user_extends_up", activity));

                    nameLayout.setBackgroundResource(ResUtils.getDrawableId("rsdk_user_et_down_bg", activity));

                    // Fills the space below the name row by default. For example, a root height of
                    // 900 and a row bottom of 300 give 600. With 2 accounts and a row height of
                    // 120, the height becomes 2 × 120 = 240 instead.
                    int popupHeight = rootView.getHeight() - nameLayout.getBottom();

                    if (accounts.size() < 3) {
                        popupHeight = accounts.size() * nameLayout.getHeight();
                    }

                    popup = new AccountPopup(activity, nameLayout.getWidth(), popupHeight, accounts, false, new AccountPopup.Callback() {
                        @Override
                        public void onAccountSelected(AccountItem account) {
                            // Falls back to the application context when activity is null, so
                            // resource lookups and storage reads still have a context.
                            try {
                                Context tempContext = activity;
                                if (activity == null) {
                                    tempContext = SjoysApplication.getInstance().getApplicationContext();
                                }
                                String accountNameStr = account.getName();
                                if (StringUtils.isMobile(accountNameStr) && accountNameStr.length() == 11) {
                                    nameText.setText(StringUtils.maskPhone(accountNameStr));
                                    icon.setImageResource(ResUtils.getDrawableId("rsdk_user_phone_light", tempContext));
                                } else {
                                    nameText.setText(accountNameStr);
                                    icon.setImageResource(ResUtils.getDrawableId("rsdk_user_red_people", tempContext));
                                }

                                if (account.getLastLoginTime() > 0) {
                                    TimeUtils.start(tempContext, account.getLastLoginTime(), timeCallback);
                                } else {
                                    // Stopping the ticker matters here: otherwise a ticker still
                                    // running for the previous account would make the hidden label
                                    // visible again with that account's time.
                                    TimeUtils.stop();
                                    timeText.setVisibility(View.GONE);
                                }

                                AccountItem item = AccountStorage.getCurrent(tempContext);

                                if (item == null) {
                                    selectedIcon.setVisibility(View.GONE);
                                } else {
                                    if (accountNameStr.equals(item.getName())) {
                                        selectedIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        selectedIcon.setVisibility(View.GONE);
                                    }
                                }
                                // Assigned last, so if any step above throws, the enter button
                                // keeps submitting the previously shown account.
                                currentAccount = account;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAccountChanged(AccountItem account) {
                            // Unlike onAccountSelected, this assigns currentAccount first, so the
                            // check-mark comparison below uses the new account.
                            currentAccount = account;

                            String accountNameStr = account.getName();
                            if (StringUtils.isMobile(accountNameStr) && accountNameStr.length() == 11) {
                                nameText.setText(StringUtils.maskPhone(accountNameStr));
                                icon.setImageResource(ResUtils.getDrawableId("rsdk_user_phone_light", activity));
                            } else {
                                nameText.setText(accountNameStr);
                                icon.setImageResource(ResUtils.getDrawableId("rsdk_user_red_people", activity));
                            }

                            AccountItem accountItem = AccountStorage.getCurrent(activity);

                            if (accountItem == null) {
                                selectedIcon.setVisibility(View.GONE);
                            } else {
                                if (currentAccount.getName().equals(accountItem.getName())) {
                                    selectedIcon.setVisibility(View.VISIBLE);
                                } else {
                                    selectedIcon.setVisibility(View.GONE);
                                }
                            }

                            if (account.getLastLoginTime() > 0) {
                                TimeUtils.start(activity, account.getLastLoginTime(), timeCallback);
                            } else {
                                TimeUtils.stop();
                                timeText.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onPopupDismissed() {
                            try {
                                Context tempContext = activity;
                                if (activity == null) {
                                    tempContext = SjoysApplication.getInstance().getApplicationContext();
                                }

                                // Each reference is checked before the collapsed arrow and
                                // background are restored.
                                if (expandButton != null
                                        && nameLayout != null
                                        && tempContext != null
                                        && controller != null) {
                                    expandButton.setImageResource(ResUtils.getDrawableId(
                                            "rsdk_user_extends", tempContext));
                                    nameLayout.setBackgroundResource(ResUtils.getDrawableId("rsdk_user_et_bg", tempContext));
                                    // If storage holds no accounts once the popup closes, this
                                    // screen has nothing to offer, so it moves to the main login
                                    // screen.
                                    if (AccountStorage.getAccounts(tempContext) == null || AccountStorage.getAccounts(tempContext).isEmpty()) {
                                        controller.navigate("main_login");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    popup.showBelow(nameLayout, 0, 0);
                }
            });
        } else {
            // No stored accounts means there is nothing to switch to, so it goes straight to the
            // main login screen.
            controller.navigate("main_login");
        }

        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports a click event whose id is looked up under the same name in
                // DotConfigs.Events.idByName; the enter button and onDismissed follow the same
                // pattern.
                StatsReporter.report(
                        activity,
                        AppInfo.getAppKey(activity),
                        "sdkDot",
                        "sdkDot",
                        "click_change_other",
                        "",
                        "",
                        true,
                        DotConfigs.Events.idByName.get("click_change_other")
                );
                controller.navigate("main_login");
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(
                        activity,
                        AppInfo.getAppKey(activity),
                        "sdkDot",
                        "sdkDot",
                        "click_change_enter",
                        "",
                        "",
                        true,
                        DotConfigs.Events.idByName.get("click_change_enter")
                );
                // Switches with the stored name and password and hides this screen; with no
                // account it falls back to the main login screen.
                if (currentAccount != null) {
                    presenter.switchAccount(currentAccount.getName(), currentAccount.getPassword());
                    hide();
                } else {
                    controller.navigate("main_login");
                }
            }
        });
    }

    @Override
    public LoginSwitchView showView() {
        // The presenter is notified before the base class shows the view.
        presenter.onViewShown();
        return super.showView();
    }

    @Override
    public void onDismissed() {
        // The done event is reported on every dismissal, whatever caused it.
        super.onDismissed();

        StatsReporter.report(
                activity,
                AppInfo.getAppKey(activity),
                "sdkDot",
                "sdkDot",
                "click_change_enter_done",
                "",
                "",
                true,
                DotConfigs.Events.idByName.get("click_change_enter_done")
        );
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // 600010: the account is frozen, offer to unfreeze it
        if (errorCode == 600010) {
            // Without an activity there is nothing to host the dialog, so the error is dropped.
            if (activity == null) {
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    // Asks the server to unfreeze the account by the name of currentAccount; on
                    // success it shows a toast and retries the same switch.
                    AccountApi.unfreeze(activity, currentAccount.getName(), new HttpCallback() {
                        @Override
                        public void onSuccess(HttpResponse response) throws JSONException, UnsupportedEncodingException {
                            ToastUtils.showShort(activity, activity.getString(ResUtils.getStringId("rsdk_unfreeze_account_tips_success", activity)));
                            if (currentAccount != null){
                                presenter.switchAccount(currentAccount.getName(), currentAccount.getPassword());
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Goes to the base handler, not this override, so a failed unfreeze
                            // never opens another confirm dialog.
                            LoginSwitchView.super.onError(code, msg);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // Declining reports a failure through the SDK callback and closes the
                    // controller's dialog when there is a controller.
                    SdkManager.getInstance().getCallback().onFailed("用户退出登录");

                    if (controller != null){
                        controller.getDialog().dismiss();
                    }
                }
            });

            dialog.setMessage(errorMsg).show();
        } else {
            // Every other code gets the base class's default error handling.
            super.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void setPresenter(AccountSwitchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // Resources are resolved by name at runtime through ResUtils, and the layout is inflated
        // with no parent.
        View view = LayoutInflater.from(activity).inflate(ResUtils.getLayoutId("rsdk_user_login_switch_layout", activity), null);
        enterButton = view.findViewById(ResUtils.getId("rsdk_user_ls_login_btn", activity));
        icon = view.findViewById(ResUtils.getId("rsdk_user_item_icon", activity));
        nameText = view.findViewById(ResUtils.getId("rsdk_user_item_text_uname", activity));
        timeText = view.findViewById(ResUtils.getId("rsdk_user_item_time_uname", activity));
        expandButton = view.findViewById(ResUtils.getId("rsdk_user_item_extends_ibtn", activity));
        selectedIcon = view.findViewById(ResUtils.getId("rsdk_user_item_iv", activity));
        otherLoginButton = view.findViewById(ResUtils.getId("rsdk_user_lw_other_login_btn", activity));
        nameLayout = view.findViewById(ResUtils.getId("rsdk_user_ls_user_name_rl", activity));
        // Kept so the expand handler can measure the space left below the name row.
        rootView = view;
        return view;
    }
}
