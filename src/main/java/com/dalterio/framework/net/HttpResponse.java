/*
 * Parses a reply body into its code, message and data.
 */
package com.dalterio.framework.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的应答 {"code":..,"msg":..,"data":{..}}
 */
public class HttpResponse {

    private final int code;
    private final String msg;
    private final JSONObject data;

    /**
     * Throws JSONException when the body is not a JSON object. A missing code reads as -1, a
     * missing msg as an empty string, and a missing or non-object data as null.
     */
    public HttpResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        code = json.optInt("code", -1);
        msg = json.optString("msg");
        data = json.optJSONObject("data");
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }
}
