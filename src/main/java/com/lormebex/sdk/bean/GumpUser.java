/*
 * Plain holder that Passport.login fills on success: uid and sessionKey from the server's answer,
 * and accountType as the GumpPreference account type that was used.
 */
package com.lormebex.sdk.bean;

/**
 * 登录成功后交给游戏的用户信息
 */
public class GumpUser {

    private String uid;

    private String sessionKey;

    private int accountType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
