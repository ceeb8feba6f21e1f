/*
 * Serializable holder for a user's nick, id, password and session key, as built by
 * ApiService.parse after login.
 */
package com.lormebex.sdk.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable.
     */
    private static final long serialVersionUID = -7499889037809665785L;

    public String nick;

    public String userId;

    public String passwd;

    public String sessionKey;

    @Override
    public String toString() {
        return "nick:" + nick + ",userId:" + userId + ",passwd:" + passwd + ",sessionKey:" + sessionKey;
    }
}
