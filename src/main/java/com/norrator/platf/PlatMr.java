/*
 * Bridges JSON commands from the game to a mobile SDK and sends SDK results back to the game. The
 * static exeMessage reads each message's "id" and dispatches it to a private action on the
 * singleton. SDK callbacks answer through Tools.callPf, reusing id 1 for login and 2 for logout,
 * each with a "state" flag. Startup must run in order: initMr stores the Activity and shows the
 * privacy policy, whose result calls initSdkCall and doInit. Init success then leads to appInit,
 * which waits for a layout pass before it sends Tools.gHairHeight to the game and starts crash and
 * trace reporting. All actions share the static Activity GContext, and most of them return early
 * while it is null.
 */
package com.norrator.platf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.norrator.core.Tools;
import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.tencent.bugly.crashreport.CrashReport;

import model.InitConfig;
import model.RoleInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatMr {

    /**
     * Guards the one-time work in appInit's layout listener: it is set to true only after the game
     * has been sent "appInit", so later layout passes skip that block.
     */
    private boolean initSDK = false;

    /**
     * Lazily created by instance(). exeMessage ignores every message while this is still null.
     */
    private static PlatMr GPfMgr = null;    //SDK管理类的静态变量
    /**
     * Set only by initMr, and package-visible so UnsupportedCopyToast can read it. Until it is
     * set, the action methods return without calling the SDK.
     */
    static Activity GContext;             //Activity上下文

    /**
     * Entry point for game commands. The message must be a JSON object with an integer "id"; ids
     * with no matching branch (for example 6 or 8) do nothing. A missing "id" or malformed JSON
     * throws JSONException, which the empty catch swallows without a log. Exceptions of other
     * types raised by the actions still propagate to the caller.
     */
    static public void exeMessage(String message) {
        if (GPfMgr != null) {
            try {
                Log.d("exemessage", message);
                JSONObject jsonObject = new JSONObject(message);
                int msgId = jsonObject.getInt("id");

                // The checks are independent ifs on one value, so at most one branch runs per
                // message.
                if( msgId == 1 ){
                    GPfMgr.login();
                }

                if( msgId == 2 ){
                    GPfMgr.logout();
                }

                if( msgId == 3 ){
                    GPfMgr.pay( jsonObject );
                }

                if( msgId == 4 ){
                    GPfMgr.onlineGame();
                }

                if( msgId == 5 ){
                    GPfMgr.offlineGame();
                }

                if( msgId == 7 ){
                    GPfMgr.appStoreRating();
                }

                if( msgId == 9 ){
                    GPfMgr.openService();
                }

                if( msgId == 30 ){
                    GPfMgr.reportRoleInfo( jsonObject );
                }

                if( msgId == 40 ){
                    GPfMgr.reportTrackLog( jsonObject );
                }

                if( msgId == 50 ){
                    GPfMgr.sendOther( jsonObject );
                }
            }
            catch(JSONException e)
            {

            }
        }
    }

    //获取SDK管理类实例的方法
    static public PlatMr instance() {
        // The instance is created on the first call and the same object is returned afterwards;
        // there is no locking around the null check.
        if (GPfMgr == null) {

            GPfMgr = new PlatMr();

        }
        return GPfMgr;
    }

    //初始化SDK管理类函数，将Activity上下文对象存起来
    public void initMr(Activity act) {
        // Keeps the screen on for as long as this Activity's window is shown.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        GContext = act;


        Log.d( "dpdp ", "initMr showPrivacyPolicy call..." );
        // SDK startup begins only after the privacy policy dialog reports back. The result code is
        // not inspected, so any result continues to initSdkCall.
        SJoyMSDK.getInstance().showPrivacyPolicy(act,  new RSPolicyResult() {
            @Override
            public void onResult(int code) {
                Log.d( "dpdp ", "showPrivacyPolicy back..." );
                PlatMr.instance().initSdkCall();
            }
        });
    }

    /**
     * Reads app id, channel id and key from the SDK's app config for GContext and passes them to
     * TraceReporter.init. It is called from the appInit layout listener, so trace reporting starts
     * only after SDK init succeeds.
     */
    private void initSdkRep(){
        final InitConfig cfg = new InitConfig()
                .setAppId( SJoyMSDK.getInstance().getAppConfig( GContext ).getApp_id() )                     // app id
                .setCchId( SJoyMSDK.getInstance().getAppConfig( GContext ).getCch_id() )                      // 渠道ID
                .setAppKey( SJoyMSDK.getInstance().getAppConfig( GContext ).getGameEncryptAppKey() )         // 游戏加密密钥
                .setDebug(false )                 // 调试模式
                .setHasGameSDK( true )               // 游戏是否集成RSSDK
                .setDeviceId(SJoyMSDK.getInstance().getSdkDev(GContext))          // 设备ID
                .setUpLoadURL("https://trace-report.example/trace/collect"); // 数据采集上报地址

        // reportTrackLog sends events through this reporter, so it depends on this init having run
        // first.
        tracker.TraceReporter.init( GContext, cfg );

    }


    private void login() {
        if (GContext == null) {
            return;
        }
        // The result comes back through onLoginSuccess or onLoginFail in initSdkCall's callback,
        // which reply to the game with id 1.
        SJoyMSDK.getInstance().userLogin(GContext);
    }

    private void logout() {
        if( GContext == null )
        {
            return;
        }
        // Message id 2 starts an account switch rather than a plain logout. Its outcome arrives in
        // onUserSwitchSuccess or onUserSwitchFail.
        SJoyMSDK.getInstance().userSwitch(GContext);
    }

    private void offlineGame() {
        if( GContext == null )
        {
            return;
        }
        SJoyMSDK.getInstance().offlineGameRole();
    }

    private void onlineGame() {
        if( GContext == null )
        {
            return;
        }
        SJoyMSDK.getInstance().onlineGameRole( GContext );
    }

    private void openService() {
        if( GContext == null )
        {
            return;
        }
        SJoyMSDK.getInstance().openSdkCustomerService( GContext );
    }

    /**
     * Expects dataJs.param to hold every key read below. If any key is missing, getString throws,
     * the error is logged and userPay is not called. Android's getString turns numeric values into
     * strings, so "money" may be sent as a JSON number.
     */
    private void pay( JSONObject dataJs ) {

        if( GContext == null )
        {
            return;
        }

        try
        {
            JSONObject subDataJs = dataJs.getJSONObject("param");

            String roleId = subDataJs.getString("roleId");
            String roleName = subDataJs.getString("roleName");
            String roleLevel = subDataJs.getString("roleLevel");

            String serverName = subDataJs.getString("gameZoneName");
            String serverId = subDataJs.getString("server_uid");

            String productId = subDataJs.getString("productId");
            String productName = subDataJs.getString("productName");

            String price = subDataJs.getString("money");
            String orderId = subDataJs.getString("gameOrderId");
            String extInfo = subDataJs.getString("cpPrivateInfo");

            String merId = subDataJs.getString("prepare_id");


            // Renames the game's keys to the SDK's payment keys: for example, gameOrderId becomes
            // order_no, server_uid becomes server_id and cpPrivateInfo becomes order_ext.
            HashMap<String, String> payMap = new HashMap<>();
            payMap.put("money", price);
            payMap.put("order_no", orderId);       // 游戏订单号
            payMap.put("order_name", productName);      // 商品名
            payMap.put("order_ext", extInfo);          // 扩展信息
            payMap.put("role_id", roleId);         // 角色ID
            payMap.put("role_name", roleName);     // 角色名
            payMap.put("role_level", roleLevel);        // 角色等级
            payMap.put("server_id", serverId);          // 区服ID
            payMap.put("server_name", serverName);      // 区服名
            payMap.put("prepare_id", merId);

            SJoyMSDK.getInstance().userPay(GContext, payMap);

        } catch (JSONException e) {
            Log.d("parse json error", e.toString());
        }
    }

    /**
     * Every field read here is required for every type. "oldName" is read only for type 305, so it
     * may be absent for the other types. A type other than 301, 302, 303 or 305 builds the map but
     * sends nothing.
     */
    private void reportRoleInfo( JSONObject dataJs ) {
        if( GContext == null )
        {
            return;
        }

        try {

            JSONObject subDataJs = dataJs.getJSONObject("param");

            int type = subDataJs.getInt("type");

            String channelId = subDataJs.getString("srvIdMain");
            String serverId = subDataJs.getString("srvId");
            String serverName = subDataJs.getString("srvName");

            String roleId = subDataJs.getString("roleId");
            String roleName = subDataJs.getString("roleName");
            String roleLevel = subDataJs.getString("roleLevel");

            String roleCreateTime = subDataJs.getString("createTime");

            String partyName = subDataJs.getString("guild");
            String vipLevel = subDataJs.getString("vipLevel");
            String balance = subDataJs.getString("gold");

            String fc = subDataJs.getString("fc");
            String power = subDataJs.getString("pf");
            // 组装角色信息
            HashMap<String, String> roleMap = new HashMap<>();

            roleMap.put("roleId", roleId);               // 游戏角色ID
            roleMap.put("roleName", roleName);           // 游戏角色名
            roleMap.put("roleLevel", roleLevel);         // 游戏角色等级
            // "serverId" takes srvIdMain, while "realServerId" takes srvId. srvName fills both
            // name keys.
            roleMap.put("serverId", channelId);           // 角色所属的游戏区服id
            roleMap.put("serverName", serverName);       // 角色所属的游戏区服名
            roleMap.put("realServerId", serverId);           // 角色所属的游戏区服id - 兼容服合并
            roleMap.put("realServerName", serverName);       // 角色所属的游戏区服名 - 兼容服合并
            roleMap.put("balance", balance);             // 游戏角色游戏内余额
            roleMap.put("vip", vipLevel);                   // 游戏角色VIP等级
            roleMap.put("partyName", partyName);         // 游戏角色所处公会
            roleMap.put("timeCreate", roleCreateTime);       //角色创建时间
            roleMap.put("extra", "");                     // 附属信息
            roleMap.put("lastRoleName", roleName);

            // These branches pick the SDK event: 301 enter game, 302 create role, 303 level up,
            // 305 rename.
            if( type == 301 )
            {
                // 提交上报进入游戏事件
                SJoyMSDK.getInstance().roleEnterGame(roleMap);
            }
            else if( type == 302 )
            {
                // 提交上报创建角色事件
                SJoyMSDK.getInstance().roleCreate(roleMap);
            }
            else if( type == 303 )
            {
                // 提交上报角色升级事件
                roleMap.put("timeLevelUp", System.currentTimeMillis() / 1000 + "");

                // timeLevelUp is in whole seconds: a clock reading of 1234567 ms becomes "1234".
                SJoyMSDK.getInstance().roleUpgrade(roleMap);
            }
            else if( type == 305 )
            {
                // For a rename, lastRoleName and extra both carry the previous name, replacing the
                // defaults set above.
                String oldName = subDataJs.getString("oldName");
                roleMap.put("lastRoleName", oldName);
                roleMap.put("extra", oldName);                     // 附属信息
                // 提交上报角色重命名事件
                SJoyMSDK.getInstance().roleUpdate(roleMap);
            }


        } catch (JSONException e) {
            Log.d("parse json error", e.toString());
        }
    }

    /**
     * Copies param fields into RoleInfo exactly as written: "id" goes to setRoleLevel, "roleId" to
     * setServerId, "roleLevel" is parsed into setVipLevel, "roleName" to setRoleBalance and
     * "srvId" to setRoleName. A non-numeric roleLevel throws NumberFormatException, which neither
     * this catch nor exeMessage's catch handles.
     */
    private void reportTrackLog( JSONObject dataJs ) {
        if( GContext == null )
        {
            return;
        }

        try {
            JSONObject subDataJs = dataJs.getJSONObject("param");

            int id = subDataJs.getInt("id");
            String serverId = subDataJs.getString("roleId");
            String vipLevel = subDataJs.getString("roleLevel");

            String roleBalance = subDataJs.getString("roleName");
            String roleName = subDataJs.getString("srvId");
            String serverName = subDataJs.getString("srvName");
            String openId = subDataJs.getString("openId");


            RoleInfo roleInfo =  new RoleInfo()
                .setRoleLevel( id )
                .setServerId( serverId )
                .setVipLevel(Integer.parseInt(vipLevel))
                .setRoleBalance( roleBalance )
                .setRoleName( roleName )
                .setServerName( serverName )
                .setExtra( openId );


            Log.d( "dpdp ", "onEventDeviceNode ..." + id );
            tracker.TraceReporter.reportEvent( roleInfo );
        } catch (JSONException e) {
            Log.d("dpdp parse json error", e.toString());
        }
    }

    /**
     * Dispatches on param.subid. Values other than 501, 502 and 503 do nothing.
     */
    private void sendOther( JSONObject dataJs ) {
        if( GContext == null )
        {
            return;
        }

        try {
            JSONObject subDataJs = dataJs.getJSONObject("param");

            int subId = subDataJs.getInt("subid");

            if( subId == 501 )
            {
                // For 501, loglv, errmsg and stacktrace are all required. errmsg is used as the
                // user-data key, with stacktrace as its value, before the exception is posted.
                String title = subDataJs.getString("loglv");
                String crashMsg = subDataJs.getString("errmsg");
                String stackTrace = subDataJs.getString("stacktrace");

                // 上传游戏堆栈信息
                CrashReport.putUserData(GContext, crashMsg, stackTrace);
                // The constant 4 and the empty map are passed as they are to postException.
                CrashReport.postException( 4, title, crashMsg, stackTrace, new TreeMap<String, String>());
            }
            else if( subId == 502 )
            {
                // For 502, the game is sent "appInit" again after a 2000 ms delay. The task runs
                // on the Timer's own thread, not the UI thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try
                        {
                            JSONObject hairJs = new JSONObject();
                            hairJs.put("hairHeight", Tools.gHairHeight( GContext ));
                            Tools.callGame("appInit", hairJs.toString());
                        }
                        catch (JSONException e)
                        {
                            Log.d("dpdp parse json error", e.toString());
                        }
                        // Cancelling after the single run ends the Timer's background thread.
                        timer.cancel();
                    }
                }, 2000);
            }
            else if( subId == 503 )
            {
                // 复制文本
                String clipCont = subDataJs.getString("content");
                // For 503, "content" is required, and it replaces the current primary clip as
                // plain text.
                ClipboardManager clipboardManager = (ClipboardManager) GContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("simple text", clipCont);
                clipboardManager.setPrimaryClip(clipData);

                // Toast must be shown from a thread with a Looper, so it is posted to the
                // Activity's UI thread.
                GContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText( GContext, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        catch (JSONException e)
        {
            Log.d("dpdp parse json error", e.toString());
        }
    }

    /**
     * Called only from onInitSuccess. It reads GContext without a null check, so it relies on
     * initMr having set it.
     */
    private void appInit(){

        final View rootView = GContext.getWindow().getDecorView();

        // Waits for a layout pass so that the value Tools.gHairHeight reads is taken after the
        // window has been laid out.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // If put throws, initSDK stays false and the listener stays registered. The
                    // whole block, including crash-report init and initSdkRep, then runs again on
                    // the next layout pass.
                    if (!PlatMr.instance().initSDK) {
                        try
                        {
                            JSONObject hairJs = new JSONObject();
                            hairJs.put("hairHeight", Tools.gHairHeight( GContext ));
                            Tools.callGame("appInit", hairJs.toString());

                            PlatMr.instance().initSDK = true;
                            Log.d("DEBUG", "SDK initialized via ViewTreeObserver");

                            // Removing the listener stops onGlobalLayout from repeating this block
                            // on each later layout.
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        catch (JSONException e)
                        {
                            Log.d("dpdp parse json error", e.toString());
                        }

                        //上报初始化
                        CrashReport.initCrashReport(GContext, "YOUR_BUGLY_APP_ID", true);

                        // Runs after crash reporting is set up, on the UI thread that delivers
                        // layout callbacks.
                        PlatMr.instance().initSdkRep();

                    }
                }
            }
        );

        // Forces another layout pass, so the listener fires even when the window had already
        // finished its layout before it was added.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.requestLayout();
            }
        });

    }

    private void appStoreRating() {
        if( GContext == null )
        {
            return;
        }

        Bundle data = new Bundle();
        // Asks the SDK, through its generic extension API, for the action named by this type
        // string. No result callback is handled here.
        data.putString("extend_api_type", "open_taptap_open_review");
        SJoyMSDK.getInstance().callExtendsAPI(data);
    }


    //初始化SDK回调
    public void initSdkCall() {

        // Makes sure GPfMgr exists, since exeMessage does nothing while it is null.
        PlatMr.instance();

        Log.d( "dpdp ", "initSdkCall call..." );

        // One callback object receives every SDK result. Login and switch results are forwarded to
        // the game as id 1, and logout as id 2, matching exeMessage's command ids.
        SJoyMsdkCallback callback = new SJoyMsdkCallback() {

            @Override
            public void onInitSuccess() {//初始化成功回调
                Log.d( "dpdp ", "onInitSuccess back..." );
                PlatMr.instance().appInit();

            }

            @Override
            public void onInitFail(String msg) {//初始化失败回调
                // Retries by building a fresh callback and calling doInit again. There is no delay
                // or retry limit, so repeated failures keep re-entering this path.
                Log.d("dpdp ", "onInitSuccess fail...");
                // 初始化失败后重新初始化
                PlatMr.instance().initSdkCall();

            }

            @Override
            public void onLoginSuccess(Bundle bundle) {//登录成功回调

                Log.d("dpdp ", "onLoginSuccess...");

                String tokenStr = bundle.getString("token");
                String uidStr = bundle.getString("uid");

                // Each getter re-reads the app config for GContext. These values let the game
                // check the token together with app, channel and device identity.
                String appId = SJoyMSDK.getInstance().getAppConfig(GContext).getApp_id();
                String cchId = SJoyMSDK.getInstance().getAppConfig(GContext).getCch_id();
                String mdId = SJoyMSDK.getInstance().getAppConfig(GContext).getMd_id();
                String sdkVer = SJoyMSDK.getInstance().getAppConfig(GContext).getSdk_version();
                String pkgName = GContext.getPackageName();
                String sdkDev = SJoyMSDK.getInstance().getSdkDev(GContext);


                try
                {
                    JSONObject backJs = new JSONObject();
                    backJs.put("token", tokenStr);
                    backJs.put("uid", uidStr);
                    backJs.put("appID", appId);
                    backJs.put("cchID", cchId);
                    backJs.put("mdID", mdId);

                    backJs.put("sdkVersion", sdkVer);
                    backJs.put("randomStr", "");
                    backJs.put("sdkDev", sdkDev);
                    backJs.put("pkgName", pkgName);

                    backJs.put("os", "android");

                    // state 1 marks success, so the game reads this as id 1 (login) succeeded.
                    backJs.put("state", 1);
                    backJs.put("id", 1);
                    Tools.callPf(backJs.toString());

                } catch (JSONException e) {
                    Log.d("dpdp parse json error", e.toString());
                }
            }

            @Override
            public void onLoginFail(String msg) {//登陆失败回调
                Log.d("dpdp onLoginFail", msg);

                try
                {
                    JSONObject backJs = new JSONObject();
                    // A failed login sends only state 0 and id 1, with no token or reason. The SDK
                    // message is only logged.
                    backJs.put("state", 0);
                    backJs.put("id", 1);
                    Tools.callPf(backJs.toString());
                } catch (JSONException e) {
                    Log.d("dpdp parse json error", e.toString());
                }

            }

            @Override
            public void onLogoutSuccess() {//登出成功回调

                Log.d("dpdp ", "onLogoutSuccess...");

                try
                {
                    JSONObject backJs = new JSONObject();
                    backJs.put("state", 1);
                    backJs.put("id", 2);
                    Tools.callPf(backJs.toString());
                } catch (JSONException e) {
                    Log.d("parse json error", e.toString());
                }
                // After reporting the logout, this opens account switching. Its outcome arrives in
                // onUserSwitchSuccess or onUserSwitchFail.
                SJoyMSDK.getInstance().userSwitch( GContext );
            }

            @Override
            public void onLogoutFail(String msg) {//登出失败回调
            }

            // Payment results are not forwarded to the game.
            @Override
            public void onPaySuccess(Bundle bundle) {//支付成功
            }

            @Override
            public void onPayFail(String msg) {//支付失败回调
            }

            @Override
            public void onExitGameSuccess(){
                // Ends the whole process, so no further callbacks or game messages run.
                System.exit(1);
            }

            @Override
            public void onExitGameFail() {

            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle){//切换账号成功回调
                Log.d("dpdp ", "onUserSwitchSuccess...");

                // A successful switch sends the same payload as a login success, including id 1,
                // so the game treats it as a new login.
                String tokenStr = bundle.getString("token");
                String uidStr = bundle.getString("uid");

                String appId = SJoyMSDK.getInstance().getAppConfig(GContext).getApp_id();
                String cchId = SJoyMSDK.getInstance().getAppConfig(GContext).getCch_id();
                String mdId = SJoyMSDK.getInstance().getAppConfig(GContext).getMd_id();
                String sdkVer = SJoyMSDK.getInstance().getAppConfig(GContext).getSdk_version();
                String pkgName = GContext.getPackageName();
                String sdkDev = SJoyMSDK.getInstance().getSdkDev(GContext);


                try
                {
                    JSONObject backJs = new JSONObject();
                    backJs.put("token", tokenStr);
                    backJs.put("uid", uidStr);
                    backJs.put("appID", appId);
                    backJs.put("cchID", cchId);
                    backJs.put("mdID", mdId);

                    backJs.put("sdkVersion", sdkVer);
                    backJs.put("randomStr", "");
                    backJs.put("sdkDev", sdkDev);
                    backJs.put("pkgName", pkgName);

                    backJs.put("os", "android");

                    backJs.put("state", 1);
                    backJs.put("id", 1);
                    Tools.callPf(backJs.toString());

                } catch (JSONException e) {
                    Log.d("parse json error", e.toString());
                }
            }

            @Override
            public void onUserSwitchFail(String msg){//切换账号失败回调

                Log.d("dpdp ", "onUserSwitchFail..." + msg);

                // Only a cancelled switch is reported to the game, as a failed login. Other
                // failure messages are only logged.
                if( (msg != null) && "switch_cancel".equals(msg) )
                {
                    // 取消切换账号时按登录失败回调给游戏
                    try
                    {
                        JSONObject backJs = new JSONObject();
                        backJs.put("state", 0);
                        backJs.put("id", 1);
                        Tools.callPf(backJs.toString());
                    } catch (JSONException e) {
                        Log.d("dpdp parse json error", e.toString());
                    }
                }
            }
        };

        // Hands the callback to the SDK. Init, login, logout, switch and exit results arrive
        // through it.
        SJoyMSDK.getInstance().doInit(GContext, "", callback);
    }


}
