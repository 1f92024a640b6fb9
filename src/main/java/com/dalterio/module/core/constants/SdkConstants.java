package com.dalterio.module.core.constants;

public class SdkConstants {
    /** 统计上报里标明是 SJOY 账号模块 */
    public static final String SDK_ID = "sjoy";
}
