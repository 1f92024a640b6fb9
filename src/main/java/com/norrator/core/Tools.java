/*
 * Measures the top inset for layout and passes calls meant for the game to the log under the
 * "Tools" tag.
 */
package com.norrator.core;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 交给游戏引擎的接口。游戏引擎不在本项目中，所以交给游戏的 JSON 写到日志（tag "Tools"），由启动类打印。
 */
public class Tools {

    private static final String TAG = "Tools";

    /**
     * 顶部刘海（挖孔）高度，没有时取状态栏高度
     */
    public static int gHairHeight(Activity activity) {
        // DisplayCutout exists from API 28; older versions go straight to the status bar size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null before the view is attached, which falls through to the
            // status bar size.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                // A present cutout wins, even when its safe top inset is 0.
                return cutout.getSafeInsetTop();
            }
        }
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the resource was not found, and the result is then 0.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void callGame(String method, String json) {
        Log.d(TAG, "callGame " + method + " " + json);
    }

    public static void callPf(String json) {
        Log.d(TAG, "callPf " + json);
    }
}
