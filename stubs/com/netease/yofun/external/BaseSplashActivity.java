package com.netease.yofun.external;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the MuMu channel SDK (not the real SDK): the channel splash. It shows a plain
 * splash for SPLASH_MS, then onSplashEnd(); Back while it shows ends in onQuit().
 */
public abstract class BaseSplashActivity extends Activity {

    private static final long SPLASH_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            onSplashEnd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView splash = new TextView(this);
        splash.setText("渠道闪屏");
        splash.setTextColor(Color.WHITE);
        splash.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        splash.setGravity(Gravity.CENTER);
        setContentView(splash);
        handler.postDelayed(end, SPLASH_MS);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(end);
        onQuit();
    }

    public abstract void onSplashEnd();

    public abstract void onQuit();
}
