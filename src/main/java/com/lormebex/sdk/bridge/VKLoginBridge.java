package com.lormebex.sdk.bridge;

/**
 * Login bridge to the VK sign-in SDK.
 */
public interface VKLoginBridge extends LoginBridge {
}
