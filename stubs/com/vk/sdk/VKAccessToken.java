// Stand-in for the VK sign-in SDK: only the members that VKLoginBridgeImpl calls.
package com.vk.sdk;

/**
 * A VK access token; tokens handed back by VK's login don't expire here.
 */
public class VKAccessToken {

    static VKAccessToken current;

    public final String accessToken;

    public final String userId;

    VKAccessToken(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    /**
     * Always false here; VK's real token checks its lifetime.
     */
    public boolean isExpired() {
        return false;
    }
}
