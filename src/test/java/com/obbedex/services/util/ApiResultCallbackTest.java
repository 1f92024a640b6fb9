/*
 * Feeds ApiResultCallback parsed responses, null and exceptions through a Recorder subclass.
 * Recorder logs each onSuccess, onError and onNeedInit call into the shared calls list and counts
 * onSettled. Verify answers are queued in verifyAnswers and polled one per verify round. setUp
 * gives the API singleton the application context and builds a live Activity that every Recorder
 * is bound to, so a finished activity can be simulated. The tests cover code routing, the verify
 * loop, logout on an invalid token and the static re-init limit.
 */
package com.obbedex.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.platform.MuMuSDK;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.AccountStore;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.JsonUtil;
import com.obbedex.services.external.hex.RequestConfig;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkDataManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApiResultCallbackTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * Raw strings that handleVerify hands back in order; poll returns null once the queue is
     * empty.
     */
    private final ArrayDeque<String> verifyAnswers = new ArrayDeque<>();
    /**
     * Sums onSettled calls across every Recorder in one test; each finish or exception is expected
     * to add exactly one.
     */
    private int settled;

    /**
     * A response subclass with a data field, so the success payload can be logged.
     */
    public static class Resp extends BaseResponse {
        String data;
    }

    private class Recorder extends ApiResultCallback<BaseResponse> {
        Recorder() {
            super(activity);
        }

        @Override
        public void onSuccess(BaseResponse result) {
            // The cast holds because send and the verify answers are all parsed as Resp.
            calls.add("ok " + result.getCode() + " " + ((Resp) result).data);
        }

        @Override
        public void onError(int code, String msg) {
            calls.add(code + " " + msg);
        }

        @Override
        public void onSettled() {
            settled++;
        }

        @Override
        public void onNeedInit() {
            calls.add("init");
        }

        @Override
        protected String handleVerify(BaseResponse response) {
            return verifyAnswers.poll();
        }
    }

    @Before
    public void setUp() {
        MuMuApiImpl.getInstance().setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void send(int code, String msg) {
        // The JSON is built by concatenation, so msg must not contain quotes; an empty msg gives
        // "msg":"".
        new Recorder().onFinish(JsonUtil.fromJson("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}", Resp.class));
    }

    private String text(String name) {
        // Expected texts are looked up by resource name, so they follow whatever the string
        // resources hold.
        return activity.getString(ResourceUtil.getId("string", name));
    }

    @Test
    public void codesReachSuccessOrErrorAndSettleOnce() {
        // Of these codes, 0, 3002, 1302, 2101 and 2102 must reach onSuccess. Codes 1001 to 5006
        // and 4002 reach onError as code 0 with the message, 4010 keeps its code but loses the
        // message, and 4012 and 1301 keep both code and message.
        for (int code : new int[] {0, 3002, 1302, 2101, 2102, 1001, 1002, 2001, 5001, 5006, 4010, 4012, 1301, 4002}) {
            send(code, "m");
        }
        // With an empty message, 4002 falls back to the unknown-error text; a null response gives
        // the same text, and an IOException gives the connect-failure text.
        send(4002, "");
        new Recorder().onFinish(null);
        new Recorder().onException(new IOException());
        String unknown = "0 " + text("mumu_sdk_unknown_error");
        assertEquals(Arrays.asList("ok 0 null", "ok 3002 null", "ok 1302 null", "ok 2101 null", "ok 2102 null",
                "0 m", "0 m", "0 m", "0 m", "0 m", "4010 ", "4012 m", "1301 m", "0 m", unknown, unknown,
                "0 " + text("mumu_sdk_login_error_connect_server_fialed")), calls);
        // 14 looped sends, plus the empty 4002, the null and the exception, make 17, one settle
        // each.
        assertEquals(17, settled);
    }

    @Test
    public void finishingActivityOnlySettles() {
        // After finish, neither a response nor an exception reaches the callbacks, but each still
        // settles.
        activity.finish();
        send(0, "m");
        new Recorder().onException(new IOException());
        assertEquals(0, calls.size());
        assertEquals(2, settled);
    }

    @Test
    public void secondVerifyLoopsUntilAnAnswer() {
        // First send: the answer with code 3001 triggers another round, and the second answer with
        // code 0 yields "ok 0 v". The second send finds the queue empty and gets the
        // cancel-confirm error, and the third gets "not json", which yields the data-format error.
        verifyAnswers.add("{\"code\":3001}");
        verifyAnswers.add("{\"code\":0,\"data\":\"v\"}");
        send(3001, "");
        send(3001, "");
        verifyAnswers.add("not json");
        send(3001, "");
        assertEquals(Arrays.asList("ok 0 v", "0 " + text("mumu_sdk_webview_verify_cancel_confirm"),
                "0 " + text("mumu_sdk_webview_verify_data_format_error")), calls);
        // Each send settles once, however many verify rounds it took.
        assertEquals(3, settled);
    }

    @Test
    public void invalidTokenLogsOutAfterConfirm() {
        List<Object> logouts = new ArrayList<>();
        MuMuSDK mumu = new MuMuSDK();
        // The proxy records the name of every callback method invoked on the platform callback.
        mumu.setPlatformCallBack((SJoyMsdkCallback) Proxy.newProxyInstance(SJoyMsdkCallback.class.getClassLoader(),
                new Class<?>[] {SJoyMsdkCallback.class}, (proxy, method, args) -> logouts.add(method.getName())));
        mumu.mInit(activity);
        // Callbacks posted during init are run and then cleared, so only logout calls are counted
        // afterwards.
        ShadowLooper.idleMainLooper();
        logouts.clear();
        LoginInfo login = new LoginInfo();
        login.setLogin(true);
        login.setToken("t");
        login.setGameToken("g");
        // A saved logged-in state, so the logout can be seen resetting it.
        SdkDataManager.getInstance().saveLoginInfo(login);

        // Code 4001 shows a dialog that cannot be cancelled, and no logout happens until its
        // positive button is clicked.
        send(4001, "expired");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(0, logouts.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onLogoutSuccess"), logouts);
        assertEquals("{\"login\":false}", JsonUtil.toJson(SdkDataManager.getInstance().getLoginInfo()));
        // After confirmation, both the data manager and the account store hold only login false.
        assertEquals("{\"login\":false}", JsonUtil.toJson(AccountStore.INSTANCE.getCurrent()));

        // This time logouts reaches 2 right after the send, with no button clicked; each 4001
        // settles once.
        send(4001, "");
        assertEquals(2, logouts.size());
        assertEquals(2, settled);
    }

    @Test
    public void reInitCodesClearDataThreeTimesThenFail() throws Exception {
        // sReInitTimes is static, so it is reset by reflection to keep earlier tests from using up
        // the three attempts.
        Field times = ApiResultCallback.class.getDeclaredField("sReInitTimes");
        times.setAccessible(true);
        times.setInt(null, 0);
        SharedPreferences prefs = activity.getSharedPreferences("mumu_sdk_data", 0);
        // apply updates the in-memory preferences at once, so the reads below see these values.
        prefs.edit().putString("init_data", "i").putString("ci_data", "c").putString("device_info", "d").apply();

        // Code 1006 clears ci_data but keeps the stored device info.
        send(1006, "m");
        assertNull(prefs.getString("ci_data", null));
        assertEquals("d", SdkDataManager.getInstance().getDeviceInfo());
        // init_data is restored so the effect of 1007 on it can be seen.
        prefs.edit().putString("init_data", "i").apply();
        // Code 1007 clears init_data and creates new device info, which RequestConfig then carries
        // too.
        send(1007, "m");
        assertNull(prefs.getString("init_data", null));
        String device = SdkDataManager.getInstance().getDeviceInfo();
        assertNotEquals("d", device);
        assertEquals(device, RequestConfig.getInstance().getDeviceInfo());
        // Code 1008 replaces the device info once more.
        send(1008, "m");
        assertNotEquals(device, RequestConfig.getInstance().getDeviceInfo());
        // These are the fourth and fifth re-init codes; past three attempts they go to onError as
        // code 0 instead of onNeedInit.
        send(1006, "m");
        send(1008, "m");
        assertEquals(Arrays.asList("init", "init", "init", "0 m", "0 m"), calls);
    }
}
