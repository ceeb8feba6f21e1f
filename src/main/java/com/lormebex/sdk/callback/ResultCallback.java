/*
 * Receives a single true or false outcome.
 */
package com.lormebex.sdk.callback;

/**
 * 返回一个布尔结果的回调
 */
public interface ResultCallback {
	void onResult(boolean status);
}
