package com.obbedex.services.core;

import com.netease.yofun.external.HubAction;

/**
 * 渠道 SDK 的实现：持有游戏通过 Api.register 注册的 HubAction
 */
public class MuMuApiImpl {

    private static final MuMuApiImpl INSTANCE = new MuMuApiImpl();

    private HubAction handler;

    public static MuMuApiImpl getInstance() {
        return INSTANCE;
    }

    public HubAction getHandler() {
        return handler;
    }

    public void setHandler(HubAction handler) {
        this.handler = handler;
    }
}
