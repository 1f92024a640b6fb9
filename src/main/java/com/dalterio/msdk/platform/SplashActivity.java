/*
 * Splash screen whose end opens MainActivity and closes itself, while onQuit finishes every task
 * of the app and then ends the process.
 */
package com.dalterio.msdk.platform;

import android.app.ActivityManager;
import android.content.Intent;
import android.util.Log;

import com.netease.yofun.external.BaseSplashActivity;
import com.dalterio.demo.MainActivity;

public class SplashActivity extends BaseSplashActivity {

    @Override
    public void onSplashEnd() {
        Log.i("Mumu", "onSplashEnd()");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onQuit() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            // getAppTasks lists only this app's tasks, so each of them is finished and removed
            // from recents before the process exits.
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }
        System.exit(0);
    }
}
