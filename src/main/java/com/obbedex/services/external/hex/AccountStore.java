package com.obbedex.services.external.hex;

import com.obbedex.services.data.bean.LoginInfo;

/**
 * The account the SDK's screens show: the login info last saved for it.
 */
public enum AccountStore {
    INSTANCE;

    private LoginInfo current;

    public LoginInfo getCurrent() {
        return current;
    }

    public void update(LoginInfo loginInfo) {
        current = loginInfo;
    }
}
