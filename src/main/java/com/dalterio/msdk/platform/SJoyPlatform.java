package com.dalterio.msdk.platform;

import android.os.Bundle;

import com.dalterio.framework.utils.LogUtil;
import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * SJOY 自己实现的平台类
 * 继承 PlatformCore 类并重写相关方法
 */
public class SJoyPlatform extends PlatformCore {

    /**
     * 扩展接口，这里只记录传入的参数
     */
    @Override
    public void mCallExtendsAPI(Bundle extras) {
        // extras must not be null; toString is called on it directly.
        LogUtil.d(mContext, "mCallExtendsAPI bundle --> " + extras.toString());

    }
}
