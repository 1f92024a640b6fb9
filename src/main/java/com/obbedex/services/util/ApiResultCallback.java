/*
 * Base response callback that routes a network result to onSuccess, onError, onNeedInit or a
 * logout flow, and then calls onSettled on every path through onFinish and onException. onFinish
 * first loops through second-verification responses using handleVerify, then passes the final code
 * to handleResult on the UI thread. Failures before that point go through settleWithError. Some
 * codes clear stored init, CI and device data and ask for re-initialisation, limited by a counter
 * that all instances share.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.AccountStore;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.CommonDialog;
import com.obbedex.services.external.hex.ExceptionLogger;
import com.obbedex.services.external.hex.JsonUtil;
import com.obbedex.services.external.hex.RequestConfig;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkDataManager;
import com.obbedex.services.external.hex.SdkUiHelper;
import com.obbedex.services.external.hex.SessionState;

public abstract class ApiResultCallback<T extends BaseResponse> implements ApiCallback<T> {
    public static final int API_BIND_AFTER_WECHAT_LOGIN = 3002;
    public static final int API_CHILD_DEFEND_DISABLE = 4010;
    public static final int API_CHILD_DEFEN_CONSUME_LIMITT = 4011;
    public static final int API_ERROR_CODE_NOT_SET_PWS_PAY = 2101;
    public static final int API_ERROR_CODE_PWS_PAY_FAIL = 2102;
    public static final int API_INVALID_PA_TOKEN = 4012;
    public static final int API_INVALID_TOKEN = 4001;
    public static final int API_INVALID_TOKEN_GAME = 4002;
    public static final int API_MATRIX_SERVER_ERROR = 5006;
    public static final int API_MIX_CREATE_ORDER_ERROR = 1211;
    public static final int API_NEED_SECOND_VERIFY = 3001;
    public static final int API_NEED_SET_PASSWORD = 2001;
    public static final int API_PARAMS_ERROR = 1001;
    public static final int API_SDK_CI_INVALID = 1007;
    public static final int API_SDK_CI_NOT_MATCH = 1006;
    public static final int API_SDK_COIN_BALANCE_NO_ENOUGH = 1201;
    public static final int API_SDK_DEVICE_INFO_INVALID = 1008;
    public static final int API_SDK_VERSION_NOT_SUPPORT = 1002;
    public static final int API_SERVER_ERROR = 5001;
    public static final int API_SUCCESS = 0;
    public static final int API_WAIT_WECHAT_LOGIN = 1302;
    public static final int API_WECHAT_QR_CODE_OVERDUE = 1301;
    /**
     * Once sReInitTimes reaches this cap, CI and device codes go to onError instead of starting
     * another re-init.
     */
    private static final int MAX_INIT_TIMES = 3;
    /**
     * The counter is static, so it is shared by every callback in the process: the fourth
     * qualifying response from any request gets onError.
     */
    private static int sReInitTimes;
    private final Activity mActivity;

    public ApiResultCallback(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Wraps onSettled so that an exception thrown by a subclass is logged and does not propagate.
     */
    private void dispatchSettled() {
        try {
            onSettled();
        } catch (Exception exception) {
            ExceptionLogger.log(exception);
        }
    }

    /**
     * Marks the stored login as logged out, clears all three tokens, then saves the info and
     * passes it to the account store. The handler and UI steps at the end run even when no login
     * info is stored.
     */
    private void finishLogout() {
        LoginInfo loginInfo = SdkDataManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            loginInfo.setLogin(false);
            SessionState.reset();
            loginInfo.setToken(null);
            loginInfo.setPlatformToken(null);
            loginInfo.setGameToken(null);
            SdkDataManager.getInstance().saveLoginInfo(loginInfo);
            AccountStore.INSTANCE.update(loginInfo);
        }

        MuMuApiImpl.getInstance().getHandler().onLogout(205);
        SdkUiHelper.update(mActivity, 1);
    }

    private void notifySettledSafely() {
        if (mActivity == null) {
            dispatchSettled();
            return;
        }

        // Posting keeps onSettled on the UI thread, the same thread where handleResult runs.
        mActivity.runOnUiThread(this::dispatchSettled);
    }

    /**
     * The activity's resources are used only while the activity is alive; a null or finishing
     * activity gets onSettled but no onError.
     */
    private void settleWithError(int resourceId) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(() -> {
                try {
                    onError(0, mActivity.getResources().getString(resourceId));
                } finally {
                    // The finally block makes sure onSettled runs even if the subclass's onError
                    // throws.
                    dispatchSettled();
                }
            });
            return;
        }
        notifySettledSafely();
    }

    /**
     * The default empty string makes onFinish report a cancelled verification; a subclass can
     * return JSON that onFinish parses into the same response type and checks again.
     */
    protected String handleVerify(T t) {
        return "";
    }

    public abstract void onError(int code, String msg);

    @Override
    public void onException(Exception exc) {
        settleWithError(ResourceUtil.getId("string", "mumu_sdk_login_error_connect_server_fialed"));
    }

    @Override
    public void onFinish(T t) {
        // When the activity is gone, result handling is skipped and only onSettled fires.
        if (mActivity == null || mActivity.isFinishing()) {
            notifySettledSafely();
            return;
        }
        if (t == null) {
            settleWithError(ResourceUtil.getId("string", "mumu_sdk_unknown_error"));
            return;
        }
        // Each pass handles one response: any code other than 3001 is dispatched and the method
        // returns, while 3001 is replaced by the parsed handleVerify result and checked again. For
        // example, 3001 followed by 0 gives onSuccess with the second response; with the default
        // handleVerify, 3001 gives the cancel error.
        while (true) {
            final int resultCode = t.getCode();
            if (resultCode != API_NEED_SECOND_VERIFY) {
                final String msg = t.getMsg();
                // The values are copied into final locals because t is reassigned in the loop and
                // the Runnable needs a fixed value.
                final T finalResult = t;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleResult(resultCode, msg, finalResult);
                        } finally {
                            dispatchSettled();
                        }
                    }
                });
                return;
            }
            String verifyJson = handleVerify(t);
            if (TextUtils.isEmpty(verifyJson)) {
                settleWithError(ResourceUtil.getId("string", "mumu_sdk_webview_verify_cancel_confirm"));
                return;
            }
            // Parsing uses the runtime class of the current response, so a subclass response type
            // keeps its own fields.
            t = (T) JsonUtil.fromJson(verifyJson, t.getClass());
            if (t == null) {
                settleWithError(ResourceUtil.getId("string", "mumu_sdk_webview_verify_data_format_error"));
                return;
            }
        }
    }

    // Dispatches a server result code to the matching callback on the UI thread.
    private void handleResult(int resultCode, String msg, T result) {
        switch (resultCode) {
            // Pay-password and WeChat wait and bind codes all reach onSuccess, which receives the
            // full response and its code.
            case API_SUCCESS:
            case API_BIND_AFTER_WECHAT_LOGIN:
            case API_WAIT_WECHAT_LOGIN:
            case API_ERROR_CODE_NOT_SET_PWS_PAY:
            case API_ERROR_CODE_PWS_PAY_FAIL:
                onSuccess(result);
                break;
            case API_NEED_SET_PASSWORD:
            case API_SERVER_ERROR:
            case API_MATRIX_SERVER_ERROR:
            case API_PARAMS_ERROR:
            case API_SDK_VERSION_NOT_SUPPORT:
                onError(0, result.getMsg());
                break;
            // If onUserLogout returns true, the subclass has handled the invalid token; otherwise
            // the default re-login prompt and logout run.
            case API_INVALID_TOKEN:
                if (!onUserLogout(result.getMsg())) {
                    promptReLoginDialog(result.getMsg());
                }
                break;
            case API_CHILD_DEFEND_DISABLE:
                onError(API_CHILD_DEFEND_DISABLE, "");
                break;
            case API_INVALID_PA_TOKEN:
                onError(API_INVALID_PA_TOKEN, result.getMsg());
                break;
            case API_WECHAT_QR_CODE_OVERDUE:
                onError(API_WECHAT_QR_CODE_OVERDUE, result.getMsg());
                break;
            case API_SDK_CI_NOT_MATCH:
                // Example: after three earlier re-inits the count is 3, so this response goes to
                // onError with the server message instead of re-initialising again.
                if (sReInitTimes >= MAX_INIT_TIMES) {
                    onError(0, result.getMsg());
                    break;
                }
                sReInitTimes += 1;
                SdkDataManager.getInstance().clearInitData();
                SdkDataManager.getInstance().clearCiData();
                onNeedInit();
                break;
            case API_SDK_CI_INVALID:
            case API_SDK_DEVICE_INFO_INVALID:
                if (sReInitTimes >= MAX_INIT_TIMES) {
                    onError(0, result.getMsg());
                    break;
                }
                sReInitTimes += 1;
                SdkDataManager.getInstance().clearInitData();
                SdkDataManager.getInstance().clearCiData();
                // Unlike the mismatch case, this also clears and regenerates device data and sets
                // the new device info on the request config.
                SdkDataManager.getInstance().clearDeviceData();
                SdkDataManager.getInstance().regenerateDeviceInfo();
                RequestConfig.getInstance().setDeviceInfo(SdkDataManager.getInstance().getDeviceInfo());
                onNeedInit();
                break;
            default:
                // Codes not listed above, such as 4011, 1201, 1211 and 4002, show the server
                // message, or a generic unknown-error string when that message is empty.
                onError(0, TextUtils.isEmpty(msg)
                        ? mActivity.getResources().getString(ResourceUtil.getId("string", "mumu_sdk_unknown_error"))
                        : msg);
                break;
        }
    }

    /**
     * Called after init and CI data have been cleared; by default it does nothing.
     */
    public void onNeedInit() {
    }

    public void onSettled() {
    }

    public abstract void onSuccess(T result);

    /**
     * Return true to take over invalid-token handling; the default false shows the re-login
     * prompt.
     */
    public boolean onUserLogout(String msg) {
        return false;
    }

    protected void promptReLoginDialog(String msg) {
        // With a message, logout waits until the user presses confirm on a dialog that cannot be
        // cancelled; with no message, logout happens right away.
        if (!TextUtils.isEmpty(msg)) {
            CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
            builder.setMessage(msg).setCancelable(false).setPositiveButton(ResourceUtil.getId("string", "mumu_sdk_alert_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishLogout();
                }
            }).show();
            return;
        }
        finishLogout();
    }
}
