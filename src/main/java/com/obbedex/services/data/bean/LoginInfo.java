package com.obbedex.services.data.bean;

/**
 * The signed-in account as the SDK stores it (saved as JSON by SdkDataManager).
 */
public class LoginInfo {
    private boolean login;
    private String token;
    private String platformToken;
    private String gameToken;

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }
}
