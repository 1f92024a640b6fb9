/*
 * Game Activity that starts the platform manager on creation, sends the back key to the SDK's
 * exitGame instead of finishing, and tells the SDK when it is destroyed.
 */
package com.dalterio.demo;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.msdk.SJoyMSDK;
import com.norrator.platf.PlatMr;

/**
 * 游戏的 Activity：启动 SDK 管理类，返回键交给 SDK 退出，销毁时通知 SDK
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatMr.instance().initMr(this);
    }

    @Override
    public void onBackPressed() {
        SJoyMSDK.getInstance().exitGame(this);
    }

    @Override
    protected void onDestroy() {
        SJoyMSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
