/*
 * Default platform behaviour. Most m-methods only log, while the role methods report to /sdk/role.
 * A subclass calls loginToServer to exchange channel login data for the SDK uid and token.
 * handleLoginAndSwitchCallbackBundle then stores the uid in SdkConfig and tells the game.
 * requestServer is the shared GET helper: it adds app_id, cch_id and the stored uid, so requests
 * after login carry the saved uid. mInit must run first, because logging and requests use
 * mContext.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.os.Bundle;

import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.utils.LogUtil;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 平台基类：渠道平台继承此类并重写 m 开头的方法。
 * 这里只做所有平台共有的事（保存上下文、打日志、角色事件上报 SDK 服务器），不发起登录或支付。
 */
public abstract class PlatformCore {

    protected Context mContext;
    /**
     * Set by SJoyMSDK before mInit; the handle methods call it without a null check.
     */
    private SJoyMsdkCallback mCallback;

    public void setPlatformCallBack(SJoyMsdkCallback callback) {
        mCallback = callback;
    }

    public SJoyMsdkCallback getPlatformCallBack() {
        return mCallback;
    }

    public void mInit(Context context) {
        // Every later sendLog, reportRole and loginToServer uses this context; before mInit it is
        // null.
        mContext = context;
        sendLog("mInit");
    }

    public void mUserLogin(Context context) {
        sendLog("mUserLogin");
    }

    public void mUserSwitch(Context context) {
        sendLog("mUserSwitch");
    }

    public void mUserPay(Context context, HashMap<String, String> extras) {
        sendLog("mUserPay " + extras);
    }

    public void mRoleCreate(HashMap<String, String> extras) {
        reportRole("create", extras);
    }

    public void mRoleEnterGame(HashMap<String, String> extras) {
        reportRole("enter", extras);
    }

    public void mRoleUpgrade(HashMap<String, String> extras) {
        reportRole("upgrade", extras);
    }

    public void mRoleUpdate(HashMap<String, String> extras) {
        reportRole("update", extras);
    }

    public void mExitGame(Context context) {
        sendLog("mExitGame");
    }

    public void mOnDestroy() {
        sendLog("mOnDestroy");
    }

    public void mCallExtendsAPI(Bundle extras) {
        sendLog("mCallExtendsAPI " + extras);
    }

    public void sendLog(String msg) {
        LogUtil.d(mContext, msg);
    }

    /**
     * 渠道登录结果（user_id、channel_token）换取 SDK 的 uid 和 token
     */
    public void loginToServer(HashMap<String, String> extras, final RSCLoginCallback callback) {
        // Passes a copy, so the caller's map does not receive app_id, cch_id or uid.
        requestServer(mContext, "/sdk/login", new HashMap<>(extras), new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                callback.onFail(msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // {"code":0,"data":{"uid":..,"token":..}} gives a Bundle with uid and token; a
                    // missing code counts as -1, and a missing field throws and ends as a parse
                    // failure.
                    if (json.optInt("code", -1) != 0) {
                        callback.onFail(json.optString("msg"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    Bundle info = new Bundle();
                    info.putString("uid", data.getString("uid"));
                    info.putString("token", data.getString("token"));
                    callback.onSuccess(info);
                } catch (Exception e) {
                    callback.onFail("登录数据解析失败");
                }
            }
        });
    }

    public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        // The uid is stored before the game is told, so requests made from inside its callback
        // already carry it.
        SdkConfig.setUid(mContext, bundle.getString("uid"));
        if (isSwitch) {
            mCallback.onUserSwitchSuccess(bundle);
        } else {
            mCallback.onLoginSuccess(bundle);
        }
    }

    public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String error) {
        if (isSwitch) {
            mCallback.onUserSwitchFail(error);
        } else {
            mCallback.onLoginFail(error);
        }
    }

    /**
     * GET 请求 SDK 服务器，带上 app_id、cch_id 和当前 uid
     */
    public static void requestServer(Context context, String path, HashMap<String, String> params, OpenHttpUtils.OpenCallBack callBack) {
        SdkConfig config = SdkConfig.getInstance(context);
        params.put("app_id", config.getApp_id());
        params.put("cch_id", config.getCch_id());
        // An explicit uid in params wins. The map passed in is changed, which is why callers pass
        // copies.
        if (!params.containsKey("uid")) {
            params.put("uid", SdkConfig.getUid(context));
        }
        // Paths start with "/", for example the server URL plus "/sdk/login".
        OpenHttpUtils.getInstance().get(config.getServerUrl() + path, params, callBack);
    }

    private void reportRole(String type, HashMap<String, String> extras) {
        // Copied so "type" is not added to the caller's map.
        HashMap<String, String> params = new HashMap<>(extras);
        params.put("type", type);
        requestServer(mContext, "/sdk/role", params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                sendLog("角色上报失败：" + code + " " + msg);
            }

            @Override
            public void onSuccess(String result) {
                sendLog("角色上报：" + result);
            }
        });
    }
}
