package com.netease.yofun.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.obbedex.services.core.MuMuApiImpl;

import java.util.UUID;

/**
 * Stand-in for the MuMu channel SDK (not the real SDK): its entry point. Sign-in and billing are
 * not rebuilt: login signs in a channel uid kept per install with a fresh token per login, and pay
 * takes no money, so it answers unpaid. Results reach the registered HubAction on the main thread.
 */
public class Api {

    /** Neither 0 (paid) nor 9002 (cancelled by the player). */
    private static final int PAY_UNPAID = 9001;
    private static final String TAG = "MuMuApi";
    private static final Api INSTANCE = new Api();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Api getInstance() {
        return INSTANCE;
    }

    public void register(HubAction action) {
        MuMuApiImpl.getInstance().setHandler(action);
    }

    public void unregister(HubAction action) {
        if (MuMuApiImpl.getInstance().getHandler() == action) {
            MuMuApiImpl.getInstance().setHandler(null);
        }
    }

    public void init(Activity activity) {
        MuMuApiImpl.getInstance().setContext(activity.getApplicationContext());
        final HubAction action = MuMuApiImpl.getInstance().getHandler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                action.onInit(0, "");
            }
        });
    }

    public void login(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("mumu_channel", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uid", uid).apply();
        }
        final UserInfo userInfo = new UserInfo(uid, UUID.randomUUID().toString().replace("-", ""));
        final HubAction action = MuMuApiImpl.getInstance().getHandler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                action.onLogin(0, "", userInfo);
            }
        });
    }

    public void pay(Activity activity, final PayInfo payInfo) {
        Log.d(TAG, "pay " + payInfo);
        final HubAction action = MuMuApiImpl.getInstance().getHandler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                action.onPay(PAY_UNPAID, "unpaid: the channel stand-in takes no payment", payInfo);
            }
        });
    }

    /** Asks the player; onQuit gets the answer. */
    public void quit(Activity activity) {
        final HubAction action = MuMuApiImpl.getInstance().getHandler();
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onQuit(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onQuit(false);
                    }
                })
                .show();
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo eventInfo) {
        Log.d(TAG, "uploadGameEventInfo " + eventInfo);
    }

    /** The channel logo is this stand-in's splash (BaseSplashActivity); the callback runs once it is shown. */
    public void displayChannelLogo(Activity activity, int type, Runnable onShown) {
        mainHandler.post(onShown);
    }
}
