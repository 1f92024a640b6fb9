package com.obbedex.services.external.hex;

/**
 * The fields every server response carries: the result code (0 is success) and its message.
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
