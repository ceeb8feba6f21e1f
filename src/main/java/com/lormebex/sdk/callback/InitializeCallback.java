/*
 * Receives one status code when SDK initialization ends.
 */
package com.lormebex.sdk.callback;

/**
 * SDK初始化的回调，stateCode为GumpSDK.CODE中的值
 */
public interface InitializeCallback {
	void initComplete(int stateCode);
}
