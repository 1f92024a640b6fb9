/*
 * Exercises the game bridge PlatMr.exeMessage with the MuMuSDK platform against a StubServer:
 * startup, login and its failures, logout as a switch, payment, role events, online and offline
 * reports, the service page, the extend API, trace upload, the id 50 sub-messages and the
 * back-to-exit flow. The before method starts MainActivity through TestSupport.startGame for each
 * test. Results are read from messages to the game through toGame, requests the stub recorded
 * through server.calls, Robolectric's log and toasts, or platform callbacks captured by
 * recordCallbacks.
 */
package com.norrator.platf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.stopReporter;
import static testsupport.TestSupport.toGame;
import static testsupport.TestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import app.crypto.DeviceInfo;
import app.trace.RoleTraceProto;

import com.dalterio.demo.MainActivity;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.platform.MuMuSDK;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.open.common.EncodeUtils;
import com.obbedex.services.core.MuMuApiImpl;

import config.ApiEndpoints;
import config.PrefsStore;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import testsupport.TestSupport;

/** The game bridge as the game drives it: MainActivity started, messages to exeMessage. */
@RunWith(RobolectricTestRunner.class)
public class PlatMrTest {

    /**
     * Message id 3 with role and product fields; money "6.00" reaches the channel as
     * goodsPrice=600, in hundredths.
     */
    private static final String PAY = "{\"id\":3,\"param\":{\"roleId\":\"10001\",\"roleName\":\"hero\",\"roleLevel\":\"13\","
            + "\"gameZoneName\":\"north\",\"server_uid\":\"1001\",\"productId\":\"gold_60\",\"productName\":\"60 gold\","
            + "\"money\":\"6.00\",\"gameOrderId\":\"G1\",\"cpPrivateInfo\":\"ext\",\"prepare_id\":\"gold_60\"}}";

    private Application app;
    private StubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port.
        server = StubServer.start(0, "");
        main = TestSupport.startGame(server, MuMuSDK.class);
    }

    @After
    public void stop() throws Exception {
        server.stop();
        stopReporter();
    }

    @Test
    public void startAgreesPolicyInitsMuMuAndStartsTraceReporter() throws Exception {
        // The first appInit message to the game carries a positive hairHeight.
        assertTrue(new JSONObject(toGame("callGame appInit").get(0)).getInt("hairHeight") > 0);
        assertTrue(logged("MuMu SDK--HubAction --> onInit --> code = 0"));
        // TraceReporter.init saved the game's encrypt app key as the encrypted config.
        assertEquals(SdkConfig.getInstance(app).getGameEncryptAppKey(), PrefsStore.getEncryptedConfig(app));
        assertEquals("https://trace-report.example/trace/collect", ApiEndpoints.reportUrl);
        // once agreed, the policy answers at once
        int[] code = {-1};
        // Once agreed, the callback runs before showPrivacyPolicy returns, so code[0] is set by
        // the assert.
        SJoyMSDK.getInstance().showPrivacyPolicy(main.get(), c -> code[0] = c);
        assertEquals(SJoyMSDK.POLICY_AGREE, code[0]);
    }

    @Test
    public void loginGivesTheGameTheServersUidAndToken() throws Exception {
        JSONObject back = login();
        Map<String, String> sent = server.calls("/sdk/login").get(0);
        assertEquals("100001", back.getString("uid"));
        assertEquals(32, back.getString("token").length());
        // The token given to the game is not the channel_token the SDK sent to the server.
        assertTrue(!back.getString("token").equals(sent.get("channel_token")));
        // Five fields joined with '|' are checked in one compare: app 1001, channel 12, mdID 1,
        // SDK version 1.0.0 and the device string.
        assertEquals("1001|12|1|1.0.0|" + SJoyMSDK.getInstance().getSdkDev(app), back.getString("appID") + "|"
                + back.getString("cchID") + "|" + back.getString("mdID") + "|" + back.getString("sdkVersion") + "|" + back.getString("sdkDev"));

        // With server_url on port 1 the second login fails, adding state 0 for id 1.
        TestSupport.setConfig(app, "server_url", "http://127.0.0.1:1");
        PlatMr.exeMessage("{\"id\":1}");
        waitFor("login failure", () -> toGame("callPf").size() == 2);
        assertEquals("{\"state\":0,\"id\":1}", toGame("callPf").get(1));
        // a failed channel login (the player cancels) reaches the game once
        MuMuApiImpl.getInstance().getHandler().onLogin(1, "cancel", null);
        assertEquals(3, toGame("callPf").size());
    }

    @Test
    public void logoutSwitchesThroughMuMuAndAnswersAsLogin() throws Exception {
        String uid = login().getString("uid");
        PlatMr.exeMessage("{\"id\":2}");
        waitFor("switch", () -> toGame("callPf").size() == 2);
        JSONObject back = new JSONObject(toGame("callPf").get(1));
        assertEquals(1, back.getInt("id"));
        assertEquals(1, back.getInt("state"));
        assertEquals(uid, back.getString("uid"));
        assertTrue(logged("onUserSwitchSuccess..."));
        // The switch logs in again through the server, so /sdk/login is called twice.
        assertEquals(2, server.calls("/sdk/login").size());
    }

    @Test
    public void payCreatesTheOrderAndMuMuAnswersUnpaid() throws Exception {
        List<String> calls = recordCallbacks();
        // no uid before login: the server refuses the order
        PlatMr.exeMessage(PAY);
        // Before login there is no uid, so the first order is refused with one onPayFail callback.
        waitFor("order refused", () -> calls.size() == 1);
        assertTrue(calls.get(0), calls.get(0).startsWith("onPayFail 下单失败："));

        login();
        calls.clear();
        PlatMr.exeMessage(PAY);
        waitFor("pay result", () -> calls.size() == 1);
        // Index 1 is the second order, the one made after login.
        Map<String, String> order = server.calls("/sdk/order").get(1);
        assertEquals("G1|6.00|gold_60|100001", order.get("order_no") + "|" + order.get("money") + "|"
                + order.get("prepare_id") + "|" + order.get("uid"));
        // The PayInfo logged for the channel carries an order id starting with SJ, not the game's
        // G1.
        assertTrue(logged("pay PayInfo{gameOrderId='SJ"));
        assertTrue(logged("goodsId='gold_60', goodsName='60 gold', goodsCount=1, goodsPrice=600"));
        assertTrue(calls.get(0), calls.get(0).startsWith("onPayFail 渠道支付失败："));

        // a key missing: logged, nothing sent
        PlatMr.exeMessage(PAY.replace("prepare_id", "prepare"));
        assertTrue(logged("No value for prepare_id"));
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertEquals(2, server.calls("/sdk/order").size());
        assertEquals(1, calls.size());
    }

    @Test
    public void roleEventsReachMuMuAndTheServer() throws Exception {
        // Four role types give four /sdk/role reports; they are sorted because their arrival order
        // is not fixed.
        for (int type : new int[]{301, 302, 303, 305}) {
            PlatMr.exeMessage(role(type));
        }
        waitFor("role reports", () -> server.calls("/sdk/role").size() == 4);
        List<String> types = new ArrayList<>();
        for (Map<String, String> p : server.calls("/sdk/role")) {
            types.add(p.get("type") + ":" + p.get("lastRoleName") + ":" + p.get("serverId") + ":" + p.get("realServerId"));
        }
        types.sort(null);
        assertEquals("[create:hero:1:1001, enter:hero:1:1001, update:old:1:1001, upgrade:hero:1:1001]", types.toString());
        List<ShadowLog.LogItem> uploads = ShadowLog.getLogsForTag("MuMuApi");
        // Only three of the four role events are uploaded to MuMu.
        assertEquals(3, uploads.size());
        // The role level "12" becomes an int, gold 500 becomes gameMoney, guild becomes partyName,
        // and powerNum stays 0 although fc is "100".
        String mapped = "roleId='10001', roleName='hero', roleLevel=12, serverId='1', serverName='north', roleType='无',"
                + " partyName='guild', powerNum=0, gameVipLevel=3, gameMoney=500}";
        assertEquals("uploadGameEventInfo GameEventInfo{eventType=LOGIN_SUCCESS, " + mapped, uploads.get(0).msg);
        assertTrue(uploads.get(1).msg.contains("eventType=ROLE_CREATE_SUCCESS,"));
        assertTrue(uploads.get(2).msg.contains("eventType=ROLE_UPGRADE,"));
    }

    @Test
    public void onlineOfflineServiceAndExtendApi() throws Exception {
        String uid = login().getString("uid");
        PlatMr.exeMessage(role(301));
        PlatMr.exeMessage("{\"id\":4}");
        // server.online maps the uid to the role id while online; offline empties it.
        waitFor("online", () -> "10001".equals(server.online.get(uid)));
        PlatMr.exeMessage("{\"id\":5}");
        waitFor("offline", () -> server.online.isEmpty());

        PlatMr.exeMessage("{\"id\":9}");
        // Message id 9 opens the service URL in a view intent.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(SdkConfig.getInstance(app).getServiceUrl(), page.getDataString());

        PlatMr.exeMessage("{\"id\":7}");
        // Message id 7 calls the extend API with the review type.
        assertTrue(logged("mCallExtendsAPI Bundle[{extend_api_type=open_taptap_open_review}]"));
    }

    @Test
    public void trackLogSendsRoleTrace() throws Exception {
        // Points uploads at the stub so the trace request can be inspected.
        ApiEndpoints.reportUrl = "http://127.0.0.1:" + server.getPort() + "/trace/collect";
        // As the asserts show, srvId "hero" arrives as roleName, roleId "1001" as serverId,
        // roleLevel "3" as vipLevel, and the inner id 2 as the step.
        PlatMr.exeMessage("{\"id\":40,\"param\":{\"id\":2,\"roleId\":\"1001\",\"roleLevel\":\"3\",\"roleName\":\"500\","
                + "\"srvId\":\"hero\",\"srvName\":\"north\",\"openId\":\"open-1\"}}");
        waitFor("RoleTrace upload", () -> server.calls("/trace/collect").stream().anyMatch(p -> "RoleTrace".equals(p.get("event"))));
        Map<String, String> sent = server.calls("/trace/collect").stream().filter(p -> "RoleTrace".equals(p.get("event"))).findFirst().get();
        // App and channel ids 1001 and 12 come from the config.
        assertEquals("1001|12", sent.get("app_id") + "|" + sent.get("cch_id"));
        RoleTraceProto.RoleError role = RoleTraceProto.RoleError.parseFrom(
                DeviceInfo.removeHeader(EncodeUtils.base64Decode(sent.get("content"))));
        assertEquals(2, role.getStep());
        assertEquals("hero|north|1001|3", role.getCommonInfo().getRoleName() + "|" + role.getCommonInfo().getServerName()
                + "|" + role.getCommonInfo().getServerId() + "|" + role.getCommonInfo().getVipLevel());
        // The trace's device id is the SDK's device string.
        assertEquals(SJoyMSDK.getInstance().getSdkDev(app), role.getCommonInfo().getDeviceId());
    }

    @Test
    public void otherMessagesCrashReportAppInitAndCopy() throws Exception {
        // Subid 501 sends the error message and stack trace, joined by a newline, to the crash
        // reporter's log.
        PlatMr.exeMessage("{\"id\":50,\"param\":{\"subid\":501,\"loglv\":\"error\",\"errmsg\":\"nil value\",\"stacktrace\":\"battle.lua:42\"}}");
        waitFor("Bugly", () -> ShadowLog.getLogsForTag("CrashReport").stream().anyMatch(i -> i.msg.contains("nil value\nbattle.lua:42")));

        long sent = System.currentTimeMillis();
        PlatMr.exeMessage("{\"id\":50,\"param\":{\"subid\":502}}");
        waitFor("appInit again", () -> toGame("callGame appInit").size() == 2);
        // Subid 502 sends appInit again, at least 2000 ms later.
        assertTrue(System.currentTimeMillis() - sent >= 2000);

        // Subid 503 copies content to the clipboard and shows a toast.
        PlatMr.exeMessage("{\"id\":50,\"param\":{\"subid\":503,\"content\":\"INVITE-6F2K\"}}");
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-6F2K", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksMuMuToQuitAndDestroyUnregisters() throws Exception {
        List<String> calls = recordCallbacks();
        main.get().onBackPressed();
        // Declining the quit dialog calls no platform callback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isEmpty());

        main.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming reaches onExitGameSuccess, which the proxy records but does not pass on.
        assertEquals("[onExitGameSuccess]", calls.toString());

        assertNotNull(MuMuApiImpl.getInstance().getHandler());
        main.pause().stop().destroy();
        // Destroying the activity clears the MuMu handler.
        assertNull(MuMuApiImpl.getInstance().getHandler());
    }

    private JSONObject login() throws Exception {
        // n counts earlier answers, so the new login answer is at index n.
        int n = toGame("callPf").size();
        PlatMr.exeMessage("{\"id\":1}");
        waitFor("login", () -> toGame("callPf").size() == n + 1);
        JSONObject back = new JSONObject(toGame("callPf").get(n));
        assertEquals(1, back.getInt("state"));
        return back;
    }

    private static String role(int type) {
        return "{\"id\":30,\"param\":{\"type\":" + type + ",\"srvIdMain\":\"1\",\"srvId\":\"1001\",\"srvName\":\"north\","
                + "\"roleId\":\"10001\",\"roleName\":\"hero\",\"roleLevel\":\"12\",\"createTime\":\"1760000000\",\"guild\":\"guild\","
                + "\"vipLevel\":\"3\",\"gold\":\"500\",\"fc\":\"100\",\"pf\":\"android\",\"oldName\":\"old\"}}";
    }

    /** Records the platform's callbacks on their way to PlatMr; onExitGameSuccess is not passed on (it exits). */
    private static List<String> recordCallbacks() throws Exception {
        // Reads the platform from SJoyMSDK's private field and swaps its callback for a recording
        // proxy.
        Field field = SJoyMSDK.class.getDeclaredField("mPlatform");
        field.setAccessible(true);
        PlatformCore platform = (PlatformCore) field.get(SJoyMSDK.getInstance());
        SJoyMsdkCallback real = platform.getPlatformCallBack();
        List<String> calls = new CopyOnWriteArrayList<>();
        platform.setPlatformCallBack((SJoyMsdkCallback) Proxy.newProxyInstance(PlatMrTest.class.getClassLoader(),
                new Class<?>[]{SJoyMsdkCallback.class}, (proxy, method, args) -> {
                    // Records the method name and, if any, its first argument.
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return method.getName().equals("onExitGameSuccess") ? null : method.invoke(real, args);
                }));
        return calls;
    }

    private static boolean logged(String text) {
        // Searches every log message, whatever its tag.
        return ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains(text));
    }
}
