package com.lormebex.sdk.bean;

/**
 * 支付完成的结果，交给PurchaseCallback.onPurchaseCompleted
 */
public class PurchaseResult {
}
