// Stand-in for the VK sign-in SDK: only the members that VKLoginBridgeImpl calls.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
    void onResult(T res);

    void onError(VKError error);
}
