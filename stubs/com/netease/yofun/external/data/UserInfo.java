package com.netease.yofun.external.data;

/**
 * Stand-in for the MuMu channel SDK (not the real SDK): the signed-in channel user.
 */
public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "UserInfo{uid='" + uid + "'}";
    }
}
