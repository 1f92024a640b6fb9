/*
 * Entry point the game calls, one shared instance. doInit creates, by reflection, the platform
 * class named in SdkConfig and gives it the game's callback; after that, the user, pay, role,
 * extension and exit calls are passed on to that PlatformCore. userPay first places an order on
 * the SDK server and calls the platform only when the reply has code 0. The online and offline
 * reports send the role info kept by roleEnterGame. The forwarding methods and userPay use
 * mPlatform, which stays null until doInit succeeds.
 */
package com.dalterio.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.utils.LogUtil;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

import app.crypto.DeviceIdProvider;

/**
 * SDK 对游戏的入口：创建 sjoys_app.ini 指定的渠道平台类，游戏的调用都交给平台的 m 开头方法
 */
public class SJoyMSDK {

    /** 隐私政策：同意 / 拒绝 */
    public static final int POLICY_AGREE = 1;
    public static final int POLICY_REFUSE = 0;

    private static final String PREFS_NAME = "sjoy_sdk";
    /**
     * Created lazily in getInstance; synchronized so concurrent first calls share one instance.
     */
    private static SJoyMSDK instance;

    private PlatformCore mPlatform;
    private Context mContext;
    /**
     * The caller's map is kept, not copied, so later changes to it show up in online and offline
     * reports.
     */
    private HashMap<String, String> mRoleInfo;   //进入游戏的角色

    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    /**
     * 隐私政策弹窗；同意过一次后，之后的调用直接回调同意
     */
    public void showPrivacyPolicy(Activity activity, final RSPolicyResult result) {
        final SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only agreement is stored, so after a refusal the dialog comes back on the next call.
        if (sp.getBoolean("privacy_agreed", false)) {
            result.onResult(POLICY_AGREE);
            return;
        }
        // Not cancelable, so back cannot close it without one of the two results.
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("请阅读并同意隐私政策后继续游戏")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean("privacy_agreed", true).apply();
                        result.onResult(POLICY_AGREE);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.onResult(POLICY_REFUSE);
                    }
                })
                .show();
    }

    public SdkConfig getAppConfig(Context context) {
        return SdkConfig.getInstance(context);
    }

    public String getSdkDev(Context context) {
        return DeviceIdProvider.getInstance().getDeviceId(context);
    }

    /**
     * 创建 ini 中 platform_class 指定的平台，交给它回调并初始化
     */
    public void doInit(Activity activity, String params, SJoyMsdkCallback callback) {
        // Kept so offlineGameRole, which takes no context, has one for its request.
        mContext = activity;
        try {
            // Needs a public no-arg constructor. Any failure, including a class that is not a
            // PlatformCore, becomes an IllegalStateException that names the class.
            mPlatform = (PlatformCore) Class.forName(getAppConfig(activity).getPlatformClass()).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("平台类创建失败：" + getAppConfig(activity).getPlatformClass(), e);
        }
        // Set before mInit so the platform can report its init result from inside mInit.
        mPlatform.setPlatformCallBack(callback);
        mPlatform.mInit(activity);
    }

    public void userLogin(Context context) {
        mPlatform.mUserLogin(context);
    }

    public void userSwitch(Context context) {
        mPlatform.mUserSwitch(context);
    }

    /**
     * 先在 SDK 服务器下单，订单数据放进 order_cch_data 后交给平台支付
     */
    public void userPay(final Context context, final HashMap<String, String> extras) {
        // Passes a copy, so the app_id, cch_id and uid that requestServer adds stay out of the map
        // later given to mUserPay.
        PlatformCore.requestServer(context, "/sdk/order", new HashMap<>(extras), new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                mPlatform.getPlatformCallBack().onPayFail("下单失败：" + msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing code counts as -1, a failure. For {"code":0,"data":{...}} the data
                    // object is serialized into order_cch_data.
                    if (json.optInt("code", -1) != 0) {
                        mPlatform.getPlatformCallBack().onPayFail("下单失败：" + json.optString("msg"));
                        return;
                    }
                    // A reply without a data object throws, and the catch reports it as a parse
                    // failure.
                    extras.put("order_cch_data", json.getJSONObject("data").toString());
                } catch (Exception e) {
                    mPlatform.getPlatformCallBack().onPayFail("订单数据解析失败");
                    return;
                }
                // Outside the try, so exceptions from the platform's payment are not reported as
                // parse failures.
                mPlatform.mUserPay(context, extras);
            }
        });
    }

    public void roleEnterGame(HashMap<String, String> extras) {
        mRoleInfo = extras;
        mPlatform.mRoleEnterGame(extras);
    }

    public void roleCreate(HashMap<String, String> extras) {
        mPlatform.mRoleCreate(extras);
    }

    public void roleUpgrade(HashMap<String, String> extras) {
        mPlatform.mRoleUpgrade(extras);
    }

    public void roleUpdate(HashMap<String, String> extras) {
        mPlatform.mRoleUpdate(extras);
    }

    /**
     * 进入游戏的角色上线 / 下线，告知 SDK 服务器
     */
    public void onlineGameRole(Context context) {
        roleState(context, "/sdk/online");
    }

    public void offlineGameRole() {
        roleState(mContext, "/sdk/offline");
    }

    private void roleState(final Context context, final String path) {
        HashMap<String, String> params = new HashMap<>();
        // Before any roleEnterGame, only app_id, cch_id and uid are sent.
        if (mRoleInfo != null) {
            params.putAll(mRoleInfo);
        }
        PlatformCore.requestServer(context, path, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                LogUtil.d(context, path + " 失败：" + code + " " + msg);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d(context, path + "：" + result);
            }
        });
    }

    /**
     * 打开 ini 中 service_url 的客服页面
     */
    public void openSdkCustomerService(Context context) {
        String url = getAppConfig(context).getServiceUrl();
        LogUtil.d(context, "打开客服页面：" + url);
        // Nothing checks the URL; startActivity throws ActivityNotFoundException when no app can
        // open it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void callExtendsAPI(Bundle extras) {
        mPlatform.mCallExtendsAPI(extras);
    }

    public void exitGame(Context context) {
        mPlatform.mExitGame(context);
    }

    public void onDestroy() {
        // 平台在隐私政策同意之后才创建
        if (mPlatform != null) {
            mPlatform.mOnDestroy();
        }
    }
}
