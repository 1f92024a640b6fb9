/*
 * Makes account calls to the SDK server. Each public method puts its form fields in a map and
 * passes a path to request, which adapts the platform's raw-string callback to HttpCallback.
 * Transport failures pass through unchanged, while a reply is parsed and routed by its code.
 */
package com.dalterio.module.common.api;

import android.app.Activity;
import android.content.Context;

import com.dalterio.framework.net.HttpCallback;
import com.dalterio.framework.net.HttpResponse;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;

/**
 * 账号接口：登录、解冻、绑定手机，请求 SDK 服务器
 */
public class AccountApi {

    public static void login(Context context, String name, String password, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("password", password);
        request(context, "/account/login", params, callback);
    }

    public static void unfreeze(Activity activity, String name, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        request(activity, "/account/unfreeze", params, callback);
    }

    /** 给当前登录的 uid 绑定手机 */
    public static void bindPhone(Context context, String phone, HttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        request(context, "/account/bind_phone", params, callback);
    }

    /**
     * Any exception while parsing, or thrown inside callback.onSuccess, becomes onFailure(-1,
     * text). So if onSuccess throws after partial work, the same callback also receives onFailure.
     */
    private static void request(Context context, String path, HashMap<String, String> params, final HttpCallback callback) {
        PlatformCore.requestServer(context, path, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    HttpResponse response = new HttpResponse(result);
                    // Only code 0 counts as success; a reply such as code 1002 reaches onFailure
                    // with 1002 and the server's msg.
                    if (response.getCode() == 0) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(response.getCode(), response.getMsg());
                    }
                } catch (Exception e) {
                    callback.onFailure(-1, e.toString());
                }
            }
        });
    }
}
