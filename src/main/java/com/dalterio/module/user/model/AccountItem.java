/*
 * Immutable saved account: name, password and last login time, all fixed by the constructor and
 * read through getters.
 */
package com.dalterio.module.user.model;

/**
 * 保存的账号
 */
public class AccountItem {

    private final String name;
    private final String password;
    private final long lastLoginTime;

    public AccountItem(String name, String password, long lastLoginTime) {
        this.name = name;
        this.password = password;
        this.lastLoginTime = lastLoginTime;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /** 上次登录的时间（毫秒），0 为没有 */
    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
