/*
 * Result listener for account requests; onSuccess may throw JSON or encoding exceptions back to
 * its caller.
 */
package com.dalterio.framework.net;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;

/**
 * 账号接口的回调：code 为 0 时 onSuccess，其余为 onFailure
 */
public interface HttpCallback {
    void onSuccess(HttpResponse response) throws JSONException, UnsupportedEncodingException;

    void onFailure(int code, String msg);
}
