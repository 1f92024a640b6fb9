/*
 * Drives the account UI end to end through PlatMr.exeMessage against a StubServer: setUp starts
 * the game with SJoyPlatform, and each test sends message id 1 (login) or id 2 (switch while
 * logged in), works the dialogs by resource name through find, click and type, then checks toasts,
 * stored accounts, server calls and the JSON the game receives on callPf. Answers to the game are
 * read through TestSupport.toGame, and waitFor polls for results that arrive after a server round
 * trip.
 */
package com.dalterio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.stopReporter;
import static testsupport.TestSupport.toGame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.dalterio.demo.MainActivity;
import com.dalterio.framework.utils.ResUtils;
import com.dalterio.module.floatwindow.dialog.AccountDialog;
import com.dalterio.module.user.model.AccountItem;
import com.dalterio.module.user.storage.AccountStorage;
import com.dalterio.msdk.platform.SJoyPlatform;
import com.norrator.platf.PlatMr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import testsupport.TestSupport;

/** The account module as the game drives it: MainActivity started, messages to PlatMr.exeMessage. */
@RunWith(RobolectricTestRunner.class)
public class AccountModuleTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which tests read back through getPort.
        server = StubServer.start(0, "k");
        // startGame returns the activity controller; get gives the running activity for resource
        // lookups and AccountStorage.
        activity = TestSupport.startGame(server, SJoyPlatform.class).get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        stopReporter();
    }

    @Test
    public void loginWithoutAccountShowsMainLoginAndStoresAccount() throws Exception {
        // With no stored account, message id 1 opens the main login form.
        PlatMr.exeMessage("{\"id\":1}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "rsdk_user_ml_login_btn");
        // Empty fields are refused locally with a toast.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        // Calls the stub's login endpoint directly with alice and pw first, so the UI attempt with
        // another password gets the server's "wrong password".
        new java.net.URL("http://127.0.0.1:" + server.getPort() + "/account/login?name=alice&password=pw").openStream().close();
        type(dialog, "rsdk_user_ml_name_et", "alice");
        type(dialog, "rsdk_user_ml_password_et", "bad");
        click(dialog, "rsdk_user_ml_login_btn");
        TestSupport.waitFor("refusal", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // A refused login leaves the dialog open and sends nothing to the game.
        assertTrue(toGame("callPf").isEmpty());

        type(dialog, "rsdk_user_ml_password_et", "pw");
        click(dialog, "rsdk_user_ml_login_btn");
        JSONObject back = loggedIn();
        assertTrue(back.getString("uid").matches("\\d+"));
        // The game gets a numeric uid and a 32-character token.
        assertEquals(32, back.getString("token").length());
        AccountItem current = AccountStorage.getCurrent(activity);
        assertEquals("alice", current.getName());
        // The stored account's last login time must be within the last 10 seconds.
        assertTrue(System.currentTimeMillis() - current.getLastLoginTime() < 10000);
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchPageShowsNewestAccountAndLogsInWithChosenOne() throws Exception {
        AccountStorage.save(activity, "bob", "pw");
        // Saved last, the phone account is the newest and is the one the switch page shows first.
        AccountStorage.save(activity, "13812345678", "pw2");
        PlatMr.exeMessage("{\"id\":1}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // The phone name keeps its first three and last four digits: 13812345678 shows as
        // 138****5678.
        assertEquals("138****5678", text(dialog, "rsdk_user_item_text_uname"));
        assertIcon("rsdk_user_phone_light", dialog, "rsdk_user_item_icon");
        assertEquals(View.VISIBLE, find(dialog, "rsdk_user_item_iv").getVisibility());
        assertEquals("0秒前登录", text(dialog, "rsdk_user_item_time_uname"));
        // Advancing the main looper's clock 61 seconds changes the label from 0 seconds to 1
        // minute ago.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("1分钟前登录", text(dialog, "rsdk_user_item_time_uname"));
        View nameRow = find(dialog, "rsdk_user_ls_user_name_rl");
        View time = find(dialog, "rsdk_user_item_time_uname");
        // The time label must start right of the name and end inside the name row, which needs the
        // native graphics mode to lay out.
        assertTrue(time.getLeft() > find(dialog, "rsdk_user_item_text_uname").getLeft() && time.getRight() <= nameRow.getWidth());

        click(dialog, "rsdk_user_item_extends_ibtn");
        assertIcon("rsdk_user_extends_up", dialog, "rsdk_user_item_extends_ibtn");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(nameRow.getHeight() > 0);
        assertEquals(nameRow.getWidth(), popup.getWidth());
        // The popup matches the row's width and is two rows high, one per saved account.
        assertEquals(2 * nameRow.getHeight(), popup.getHeight());
        ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals("bob", text(dialog, "rsdk_user_item_text_uname"));
        assertIcon("rsdk_user_red_people", dialog, "rsdk_user_item_icon");
        assertIcon("rsdk_user_extends", dialog, "rsdk_user_item_extends_ibtn");
        // The marker view is visible for the phone account and gone for bob.
        assertEquals(View.GONE, find(dialog, "rsdk_user_item_iv").getVisibility());

        click(dialog, "rsdk_user_ls_login_btn");
        assertFalse(dialog.isShowing());
        loggedIn();
        assertEquals("bob", AccountStorage.getCurrent(activity).getName());
        assertTrue(shadowOf(dialog).hasBeenDismissed());

        PlatMr.exeMessage("{\"id\":1}");
        dialog = ShadowDialog.getLatestDialog();
        // "Other login" turns the same dialog into the main login form.
        click(dialog, "rsdk_user_lw_other_login_btn");
        assertNotNull(find(dialog, "rsdk_user_ml_name_et"));
        // The stats events are sent asynchronously, so each is awaited in turn on the server's
        // /stats calls.
        for (String event : List.of("click_change_enter", "click_change_enter_done", "click_change_other")) {
            TestSupport.waitFor(event, () -> stats(event) != null);
        }
    }

    @Test
    public void dropDownRemovesShownAccountThenLastOneOpensMainLogin() throws Exception {
        AccountStorage.save(activity, "erin", "pw");
        AccountStorage.save(activity, "frank", "pw");
        PlatMr.exeMessage("{\"id\":1}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "rsdk_user_item_extends_ibtn");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(popup.isShowing());
        assertEquals(1, list.getChildCount());
        assertEquals("erin", text(dialog, "rsdk_user_item_text_uname"));
        assertEquals("erin", AccountStorage.getAccounts(activity).get(0).getName());
        assertEquals(1, AccountStorage.getAccounts(activity).size());

        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertTrue(AccountStorage.getAccounts(activity).isEmpty());
        assertNotNull(find(dialog, "rsdk_user_ml_name_et"));
    }

    @Test
    public void switchPageShowsOtherDigitsPlainAndShowsRefusalAgain() throws Exception {
        // The server knows this name with pw while the local record holds old, so logging in from
        // the switch page is refused.
        new java.net.URL("http://127.0.0.1:" + server.getPort() + "/account/login?name=12345678901&password=pw").openStream().close();
        AccountStorage.save(activity, "12345678901", "old");
        PlatMr.exeMessage("{\"id\":1}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("12345678901", text(dialog, "rsdk_user_item_text_uname"));
        assertIcon("rsdk_user_red_people", dialog, "rsdk_user_item_icon");
        click(dialog, "rsdk_user_ls_login_btn");
        TestSupport.waitFor("refusal", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(toGame("callPf").isEmpty());
    }

    @Test
    public void frozenAccountIsUnfrozenOnConfirmAndFailsOnCancel() throws Exception {
        AccountStorage.save(activity, "carol", "pw");
        // A frozen account makes login raise an unfreeze confirmation.
        server.freeze("carol");
        PlatMr.exeMessage("{\"id\":1}");
        click(ShadowDialog.getLatestDialog(), "rsdk_user_ls_login_btn");
        TestSupport.waitFor("unfreeze dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loggedIn();
        assertEquals("账号已解冻", ShadowToast.getTextOfLatestToast());
        // Confirming sends exactly one unfreeze request before the login completes.
        assertEquals(1, server.calls("/account/unfreeze").size());

        server.freeze("carol");
        PlatMr.exeMessage("{\"id\":1}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "rsdk_user_ls_login_btn");
        // Waits until a new dialog replaces the page, which is the unfreeze prompt.
        TestSupport.waitFor("unfreeze dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Index 0 is the earlier successful login; cancelling the unfreeze adds state 0 for id 1.
        assertEquals("{\"state\":0,\"id\":1}", toGame("callPf").get(1));
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // Still one unfreeze call, so cancel sent no request.
        assertEquals(1, server.calls("/account/unfreeze").size());

        // a failed unfreeze shows the page again
        PlatMr.exeMessage("{\"id\":1}");
        Dialog page = ShadowDialog.getLatestDialog();
        click(page, "rsdk_user_ls_login_btn");
        TestSupport.waitFor("unfreeze dialog", () -> ShadowDialog.getLatestDialog() != page);
        // Pointing server_url at port 1 makes the confirmed unfreeze request fail.
        TestSupport.setConfig(activity, "server_url", "http://127.0.0.1:1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("page again", page::isShowing);
    }

    @Test
    public void switchWhileLoggedInShowsWarningThatBindsOrLogsOut() throws Exception {
        AccountStorage.save(activity, "dave", "pw");
        PlatMr.exeMessage("{\"id\":1}");
        click(ShadowDialog.getLatestDialog(), "rsdk_user_ls_login_btn");
        String uid = loggedIn().getString("uid");

        PlatMr.exeMessage("{\"id\":2}");
        AccountDialog warning = (AccountDialog) ShadowDialog.getLatestDialog();
        // The warning cannot be dismissed until the bind choice is made.
        assertFalse(shadowOf(warning).isCancelable());
        click(warning, "rsdk_fw_ba_a_bind_btn");
        assertTrue(shadowOf(warning).isCancelable());
        type(warning, "rsdk_fw_bp_phone_et", "13900001111");
        click(warning, "rsdk_fw_bp_bind_btn");
        // server.phones maps each uid to its bound number.
        TestSupport.waitFor("bind", () -> "13900001111".equals(server.phones.get(uid)));

        PlatMr.exeMessage("{\"id\":2}");
        warning = (AccountDialog) ShadowDialog.getLatestDialog();
        click(warning, "rsdk_fw_ba_a_switch_btn");
        assertTrue(shadowOf(warning).hasBeenDismissed());
        // Switching answers the game state 1 for id 2, then opens the switch page.
        assertEquals("{\"state\":1,\"id\":2}", toGame("callPf").get(1));
        assertNotNull(find(ShadowDialog.getLatestDialog(), "rsdk_user_ls_login_btn"));
        TestSupport.waitFor("stats", () -> stats("more_set_loginout_button") != null);
        // The logout stats event carries the logged-in uid as its key.
        assertEquals(uid, stats("more_set_loginout_button").get("key"));
    }

    @Test
    public void declinedUnfreezeDuringSwitchTellsGameLoginFailed() throws Exception {
        AccountStorage.save(activity, "gina", "pw");
        PlatMr.exeMessage("{\"id\":1}");
        click(ShadowDialog.getLatestDialog(), "rsdk_user_ls_login_btn");
        loggedIn();
        server.freeze("gina");
        PlatMr.exeMessage("{\"id\":2}");
        click(ShadowDialog.getLatestDialog(), "rsdk_fw_ba_a_switch_btn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "rsdk_user_ls_login_btn");
        TestSupport.waitFor("unfreeze dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The switch answer comes before the login failure caused by declining the unfreeze.
        assertEquals(List.of("{\"state\":1,\"id\":2}", "{\"state\":0,\"id\":1}"), toGame("callPf").subList(1, 3));
    }

    /** waits for the game's login answer, id 1 state 1 */
    private JSONObject loggedIn() throws Exception {
        // Waits for the first callPf message and checks it is a successful id 1 answer.
        TestSupport.waitFor("login", () -> !toGame("callPf").isEmpty());
        JSONObject back = new JSONObject(toGame("callPf").get(0));
        assertEquals(1, back.getInt("id"));
        assertEquals(1, back.getInt("state"));
        return back;
    }

    private Map<String, String> stats(String event) {
        // Returns the first /stats call for the event, or null if none has arrived yet.
        for (Map<String, String> call : server.calls("/stats")) {
            if (event.equals(call.get("event"))) {
                return call;
            }
        }
        return null;
    }

    private View find(Dialog dialog, String id) {
        // Views are found by resource name, resolved to an id through ResUtils.
        return dialog.findViewById(ResUtils.getId(id, activity));
    }

    private void click(Dialog dialog, String id) {
        find(dialog, id).performClick();
    }

    private void type(Dialog dialog, String id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    private void assertIcon(String drawable, Dialog dialog, String id) {
        // Compares the drawable's source resource id with the named drawable's id.
        assertEquals(ResUtils.getDrawableId(drawable, activity),
                shadowOf(((ImageView) find(dialog, id)).getDrawable()).getCreatedFromResId());
    }
}
