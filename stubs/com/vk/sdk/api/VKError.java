// Stand-in for the VK sign-in SDK: only the members that VKLoginBridgeImpl calls.
package com.vk.sdk.api;

public class VKError {

    public final String errorMessage;

    /**
     * VK's real constructor takes an int error code.
     */
    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
