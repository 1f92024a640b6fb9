/*
 * Connects the framework's PlatformCore hooks to an external channel SDK reached through
 * Api.getInstance(), whose results arrive on one registered HubAction listener rather than as
 * return values. mInit must run first, because it stores the Activity that every later SDK call
 * uses and registers that listener. Login and account switch start the same SDK login and differ
 * only in the isUserSwitch flag, which is read later when the channel uid and token are exchanged
 * through loginToServer. Payment turns the order JSON in extras into a PayInfo, and the three role
 * hooks turn extras into a GameEventInfo report.
 */
package com.dalterio.msdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.msdk.platform.api.PlatformCore;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

/**
 * MuMu SDK 的渠道接入类
 * 继承 PlatformCore 类并重写相关方法
 */
public class MuMuSDK extends PlatformCore {

    /**
     * Set only in mInit by casting the context, so a context that is not an Activity throws
     * ClassCastException there, and any SDK call made before mInit passes null.
     */
    private Activity mActivity;
    /**
     * Created in sdkInit and removed again in mOnDestroy; it stays null when mInit never ran.
     */
    private HubAction mAction;

    /**
     * Read inside mLogin's asynchronous callbacks, so the value at the time the result arrives
     * decides whether it goes to the login or the switch handler, not the value when the request
     * started.
     */
    private boolean isUserSwitch = false;   //是否是用户切换账号
    private String CCH_name = "MuMu SDK--";
    // 测试用 AsyncTask 的线程池，每次支付共用
    private static final ScheduledThreadPoolExecutor payTaskExecutor = new ScheduledThreadPoolExecutor(6);

    @Override
    public void mInit(Context context) {
        super.mInit(context);

        mActivity = (Activity) context;
        sendLog(CCH_name + "初始化");
        // Runs after mActivity is assigned because register, init and displayChannelLogo all
        // receive mActivity.
        sdkInit();
    }

    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);

        sendLog(CCH_name + "登录");
        // Cleared before the SDK call so the result later routed through mLogin is reported as a
        // plain login.
        isUserSwitch = false;
        Api.getInstance().login(mActivity);
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);

        sendLog(CCH_name + "切换账号");
        // Switch opens the same SDK login as mUserLogin; this flag alone sends the result to the
        // switch callbacks.
        isUserSwitch = true;
        Api.getInstance().login(mActivity);
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> extras) {
        super.mUserPay(context, extras);

        sendLog(CCH_name + "支付");
        sdkPay(extras);
    }

    @Override
    public void mRoleCreate(HashMap<String, String> extras) {
        super.mRoleCreate(extras);

        // The three role hooks send the same extras and differ only in the event type passed to
        // submitRoleInfo.
        submitRoleInfo(GameEventType.ROLE_CREATE_SUCCESS, extras);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> extras) {
        super.mRoleEnterGame(extras);

        submitRoleInfo(GameEventType.LOGIN_SUCCESS, extras);
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> extras) {
        super.mRoleUpgrade(extras);

        submitRoleInfo(GameEventType.ROLE_UPGRADE, extras);
    }

    @Override
    public void mExitGame(Context context) {
        // The superclass is not called and nothing is reported here; the game is told only when
        // onQuit later receives true.
        Api.getInstance().quit(mActivity);
    }

    @Override
    public void mOnDestroy() {
        // The listener is null when mInit never ran; it is removed before the superclass teardown
        // runs.
        if (mAction != null) {
            Api.getInstance().unregister(mAction);
        }
        super.mOnDestroy();
    }

    /**
     * MuMu SDK 初始化
     */
    private void sdkInit() {
        mAction = new HubAction() {
            @Override
            public void onInit(int code, String errorMsg) {
                sendLog(CCH_name + "HubAction --> onInit --> code = " + code + ", msg = " + errorMsg);
                // Only code 0 counts as success; every other code reports init failure with the
                // SDK's message appended.
                if (code == 0) {
                    getPlatformCallBack().onInitSuccess(); //成功
                } else {
                    getPlatformCallBack().onInitFail("渠道SDK初始化失败： " + errorMsg); //失败
                }
            }

            /**
             * @param code: 登录结果 0 表示成功
             * @param errorMsg: 错误信息
             * @param userInfo: 用户信息
             */
            @Override
            public void onLogin(int code, String errorMsg, UserInfo userInfo) {
                sendLog(CCH_name + "HubAction --> onLogin --> code = " + code + ", msg = " + errorMsg + ", userInfo = " + userInfo);
                // The channel uid and token are not passed to the game directly; mLogin exchanges
                // them through loginToServer, and only that result reaches the game.
                if (code == 0) {
                    sendLog(CCH_name + "渠道登录成功： " + "\nuserInfo = " + userInfo);
                    HashMap<String, String> extras = new HashMap<>();
                    // userInfo is read only in the code 0 branch, so a failure result with no user
                    // info never touches it.
                    extras.put("user_id", userInfo.getUid());//渠道账号中的用户id
                    extras.put("channel_token", userInfo.getToken());//渠道账号中的用户token

                    //使用渠道返回的用户登录信息进行登录操作
                    mLogin(extras);

                } else {
                    getPlatformCallBack().onLoginFail("渠道登录失败：" + errorMsg);
                }
            }

            /**
             * @param code: 支付结果 0 表示成功，9002 表示用户取消
             * @param errorMsg: 错误信息
             * @param payInfo: 支付信息
             */
            @Override
            public void onPay(int code, String errorMsg, PayInfo payInfo) {
                sendLog(CCH_name + "HubAction --> onPay --> code = " + code + ", msg = " + errorMsg + ", payInfo = " + payInfo);
                // Three outcomes: 0 reports success with an empty Bundle, 9002 reports the fixed
                // string pay_cancel so a cancel can be told apart, and any other code reports
                // failure with the SDK message.
                if (code == 0) {
                    sendLog(CCH_name + "渠道支付成功");
                    getPlatformCallBack().onPaySuccess(new Bundle());
                } else if (9002 == code) {
                    sendLog(CCH_name + "用户取消支付： " + errorMsg);
                    getPlatformCallBack().onPayFail("pay_cancel");
                } else {
                    sendLog(CCH_name + "渠道支付失败： " + errorMsg);
                    getPlatformCallBack().onPayFail("渠道支付失败：" + errorMsg);
                }
            }

            @Override
            public void onLogout(int code) {
                // Logout is reported to the game for any code; the code is neither checked nor
                // logged.
                sendLog(CCH_name + "HubAction --> onLogout");
                getPlatformCallBack().onLogoutSuccess(); //回调游戏的登出接口
            }

            @Override
            public void onQuit(boolean isConfirmed) {
                // A declined quit sends no callback at all, so the game gets no notice and keeps
                // running.
                if (isConfirmed) {
                    //玩家确认退出游戏
                    getPlatformCallBack().onExitGameSuccess();
                }
            }

            @Override
            public void onSplash() {
            }

            @Override
            public void onIsShowingSdkUi(boolean isShow) {
            }
        };
        // Registering comes before init, so the listener is already in place when init reports
        // through onInit.
        Api.getInstance().register(mAction);
        Api.getInstance().init(mActivity);

        // The Runnable only writes a log line; init and login do not wait for it.
        Api.getInstance().displayChannelLogo(mActivity, 0, new Runnable() {
            @Override
            public void run() {
                sendLog(CCH_name + "闪屏已显示");
            }
        });
    }

    /**
     * 渠道登录成功之后走CCH的登录接口
     */
    private void mLogin(HashMap<String, String> extras) {
        // Exchanges the channel credentials for the framework's own uid and token; only those two
        // keys are copied into a new Bundle, so other keys in info never reach the game.
        loginToServer(extras, new RSCLoginCallback() {
            @Override
            public void onSuccess(Bundle info) {
                sendLog(CCH_name + "登录成功：uid = " + info.getString("uid"));

                Bundle callbackBundle = new Bundle();
                callbackBundle.putString("token", info.getString("token"));
                callbackBundle.putString("uid", info.getString("uid"));
                //回调游戏登录成功
                handleLoginAndSwitchCallbackBundle(isUserSwitch, callbackBundle);
            }

            @Override
            public void onFail(String error) {
                //回调游戏登录失败
                handleLoginAndSwitchCallbackFail(isUserSwitch, error);
            }
        });
    }

    /**
     * MuMu SDK 支付
     */
    private void sdkPay(HashMap<String, String> extras) {
        // This lookup sits outside the try, so a null extras throws here uncaught, while a missing
        // order_cch_data gives null, which makes the JSONObject constructor throw inside the try
        // and ends as a parse failure.
        String orderCchData = extras.get("order_cch_data");
        try {
            JSONObject jsonObject = new JSONObject(orderCchData);
            // getString and getInt throw JSONException on a missing key, so every field except
            // reserved is required and one missing field fails the whole payment.
            String orderId = jsonObject.getString("orderId");  //CCH 订单ID
            String goodsId = jsonObject.getString("goodsId");  //商品ID
            String goodsName = jsonObject.getString("goodsName");//商品名称
            String currency = jsonObject.getString("currency");//货币类型
            int count = jsonObject.getInt("count");//商品数量
            int price = jsonObject.getInt("price");  //单个商品金额
            int orderPrice = jsonObject.getInt("orderPrice");//订单金额
            int actualPrice = jsonObject.getInt("actualPrice");   //实际支付金额
            String callbackUrl = jsonObject.getString("callbackUrl");//CCH回调地址
            // optString makes reserved optional; when it is absent or empty the order ID is sent
            // in its place, e.g. orderId A1 with no reserved sends reserved A1.
            String reserved = jsonObject.optString("reserved"); //透传参数，为空时使用CCH订单ID

            sendLog(CCH_name + " 支付数据：" + "\norderId = " + orderId + "\ngoodsId = " + goodsId +
                    "\ngoodsName = " + goodsName + "\ncurrency = " + currency + "\ncount = " + count +
                    "\nprice = " + price + "\norderPrice = " + orderPrice + "\nactualPrice = " + actualPrice +
                    "\ncallbackUrl = " + callbackUrl + "\nreserved = " + reserved);

            // Count and the three prices are copied as ints with no conversion, so they keep
            // whatever unit the order JSON uses.
            PayInfo payInfo = new PayInfo();
            payInfo.setGameOrderId(orderId); //订单号
            payInfo.setGoodsId(goodsId);  //商品ID
            payInfo.setGoodsName(goodsName); //商品名称
            payInfo.setGoodsCount(count); //商品数量
            payInfo.setGoodsPrice(price);  //商品单价
            payInfo.setOrderPrice(orderPrice); //订单金额
            payInfo.setActualPrice(actualPrice); //实际支付金额

            payInfo.setCurrency(currency);  //货币类型
            payInfo.setNotifyUrl(callbackUrl); //CCH回调地址

            //透传数据（自定义字段），为空时使用订单号
            payInfo.setReserved((!TextUtils.isEmpty(reserved)) ? reserved : orderId);

            //测试用的AsyncTask
            new AsyncTask<String, Integer, Integer>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    sendLog("这是测试的AsyncTask开始执行");
                }

                @Override
                protected Integer doInBackground(String... params) {

                    sendLog("这是测试的AsyncTask执行中");
                    // Ten steps one second apart publish i*10 out of 100, so onProgressUpdate logs
                    // 0% up to 90%, e.g. step 3 gives 30*100/100 = 30%; 100% is never logged.
                    for (int i = 0; i < 10; i++) {
                        publishProgress(i * 10, 100);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return 1;
                }


                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);

                    sendLog("这是测试的AsyncTask执行完成");
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                    sendLog("这是测试的AsyncTask执行取消");
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);

                    sendLog("这是测试的AsyncTask执行j进度更新: " + values[0] * 100 / values[1] + "%");
                }

                @Override
                protected void onCancelled(Integer integer) {
                    super.onCancelled(integer);

                }
            }.executeOnExecutor(payTaskExecutor, new String[]{"XXXXXXXXXX"});

            // The pay call follows right after the task is scheduled and does not wait for it; the
            // task runs on the shared payTaskExecutor, not the default AsyncTask executor.
            Api.getInstance().pay(mActivity, payInfo);
        } catch (Exception e) {
            // Any exception from inside the try, whether from JSON parsing or from the SDK calls,
            // is reported to the game as an order data parse failure.
            sendLog("订单数据解析失败： " + e.getMessage());
            getPlatformCallBack().onPayFail("订单数据解析失败");
        }
    }

    /**
     * MuMu SDK 角色信息上报
     */
    private void submitRoleInfo(GameEventType eventType, HashMap<String, String> extras) {
        // Numeric fields fall back to 0 only when empty; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which nothing here catches, e.g. roleLevel
        // 12 gives 12, empty gives 0, abc throws. roleProfession and partyName get a placeholder
        // when empty, while roleId, roleName, serverId and serverName pass through even when null.
        GameEventInfo eventInfo = new GameEventInfo.GameEventInfoBuilder()
                .eventType(eventType) //游戏事件类型，如创建角色/进入游戏/升级等
                .roleId(extras.get("roleId")) //游戏内角色 Id
                .roleName(extras.get("roleName")) //游戏角色名
                .roleLevel(TextUtils.isEmpty(extras.get("roleLevel")) ? 0 : Integer.parseInt(extras.get("roleLevel"))) //游戏角色等级
                .serverId(extras.get("serverId")) //服务器 Id
                .serverName(extras.get("serverName")) //服务器名
                .roleType(!TextUtils.isEmpty(extras.get("roleProfession")) ? extras.get("roleProfession") : "无") //当前角色所属门派/职业名称
                .partyName(!TextUtils.isEmpty(extras.get("partyName")) ? extras.get("partyName") : "无")  //如帮会、联盟等
                .powerNum(TextUtils.isEmpty(extras.get("fightValue")) ? 0 : Integer.parseInt(extras.get("fightValue"))) //战力
                .gameVipLevel(TextUtils.isEmpty(extras.get("vip")) ? 0 : Integer.parseInt(extras.get("vip"))) //游戏VIP等级
                .gameMoney(!TextUtils.isEmpty(extras.get("balance")) ? Integer.parseInt(extras.get("balance")) : 0) //当前游戏余额
                .build();
        Api.getInstance().uploadGameEventInfo(mActivity, eventInfo);
    }
}
