/*
 * Three ways a purchase can end: completed with a result, failed with a code and message, or
 * canceled.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.PurchaseResult;

/**
 * 支付结果的回调
 */
public interface PurchaseCallback {
	void onPurchaseCompleted(PurchaseResult result);

	void onPurchaseError(int code, String message);

	void onPurchaseCanceled();
}
