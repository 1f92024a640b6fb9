/*
 * Shows how long ago the last login was, refreshed every second. The static handler and runnable
 * form one shared ticker: start replaces any running one, and stop cancels it.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 每秒回调一次距上次登录的时间，直到 stop 或下一次 start
 */
public class TimeUtils {

    public interface Callback {
        void onTick(String timeDate);
    }

    private static Handler handler;
    private static Runnable ticker;

    public static void start(final Context context, long lastLoginTime, final Callback callback) {
        stop();
        // 以开机时钟计时，改动系统时间不影响走时
        final long base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - lastLoginTime);
        handler = new Handler(Looper.getMainLooper());
        ticker = new Runnable() {
            @Override
            public void run() {
                long seconds = (SystemClock.elapsedRealtime() - base) / 1000;
                String time;
                if (seconds < 60) {
                    time = seconds + "秒";
                } else if (seconds < 3600) {
                    time = seconds / 60 + "分钟";
                } else if (seconds < 86400) {
                    time = seconds / 3600 + "小时";
                } else {
                    time = seconds / 86400 + "天";
                }
                callback.onTick(context.getString(ResUtils.getStringId("rsdk_user_login_time", context), time));
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick runs at once on the calling thread; later ones run on the main looper.
        ticker.run();
    }

    public static void stop() {
        if (handler != null) {
            handler.removeCallbacks(ticker);
            handler = null;
        }
    }
}
