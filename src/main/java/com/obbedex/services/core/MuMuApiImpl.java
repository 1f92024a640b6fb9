/*
 * One instance created when the class loads, holding the handler and the Context given through its
 * setters. ResourceUtil reads the context, so setContext must come first. Both getters return null
 * until set.
 */
package com.obbedex.services.core;

import android.content.Context;

import com.netease.yofun.external.HubAction;

/**
 * 渠道 SDK 的实现：持有游戏通过 Api.register 注册的 HubAction，以及 Api.init 时的 Application Context
 */
public class MuMuApiImpl {

    private static final MuMuApiImpl INSTANCE = new MuMuApiImpl();

    private HubAction handler;
    private Context context;

    public static MuMuApiImpl getInstance() {
        return INSTANCE;
    }

    public HubAction getHandler() {
        return handler;
    }

    public void setHandler(HubAction handler) {
        this.handler = handler;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
