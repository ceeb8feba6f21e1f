/*
 * Exposes payment calls to the JavaScript of a payment WebView hosted by PaymentActivity. The page
 * reports its version through webVer, and later payment helpers receive it with the order query
 * string, so it should be set before a payment call or the helpers get null. Payments start
 * through Google Play or LanreVanHelper, and closeWin ends the activity and notifies the global
 * purchase listener.
 */
package com.lormebex.sdk.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.pay.LanreVanHelper;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

public class JSPay {

	private static final String TAG = "JSPay";

	private PaymentActivity context;
	private String generateOrderUrlQuery;
	private String webVer;
	private WebView web;
	
	public JSPay(Context context, WebView web, String generateOrderUrlQuery) {
		// The cast makes the constructor throw ClassCastException unless it is given a
		// PaymentActivity.
		this.context = (PaymentActivity) context;
		this.generateOrderUrlQuery = generateOrderUrlQuery;
		this.web = web;
	}

	@JavascriptInterface
	public void webVer(String webVer) {
		this.webVer = webVer;
	}

	/**
	 * Closes the payment page; an empty order id means the purchase was canceled.
	 */
	@JavascriptInterface
	public void closeWin(final String orderId, final String status,
			final String extraInfo) {
		// The activity is finished before the listener runs; a non-empty order id reports
		// completion with a null argument, and status and extraInfo are not passed on.
		context.finish();
		if (GumpSDK.PURCHASE_LISTENER != null) {
			if(TextUtils.isEmpty(orderId)){
				GumpSDK.PURCHASE_LISTENER.onPurchaseCanceled();
			}else{
				GumpSDK.PURCHASE_LISTENER.onPurchaseCompleted(null);
			}
			
		}
	}

	@JavascriptInterface
	public void payWithGP(final String gpPublicKey, final String skuId,
			final String amount, final String roleId) {
		if (context != null) {
			GooglePayHelper gp = new GooglePayHelper(context, gpPublicKey,
					amount, skuId, roleId, generateOrderUrlQuery, webVer);
			gp.setFrom(web);
			gp.setupIAB();
		}
	}

	/**
	 * @param payGateId
	 * @param pricePoint
	 * @param cardType
	 * @param roleId
	 */
	@JavascriptInterface
	public void payWithBlue(final int payGateId,final int pricePoint, final String cardType, final String roleId) {
		Logger.i(TAG, "Blue payment be invoked from JS=>" + payGateId + "," +pricePoint + "," + cardType + "," + roleId);
		if (context != null) {
		    // JavaScript interface methods run on a background thread, so the helper is created
		    // and started on the UI thread instead.
		    context.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Logger.d(TAG, "current thread:" + Thread.currentThread().getName());
                    LanreVanHelper bp = new LanreVanHelper(context, web, generateOrderUrlQuery, webVer);
                    bp.prepareForAutoPay(payGateId, pricePoint, cardType, roleId);
                }
            });
		}
	}
	
	
	@JavascriptInterface
	public boolean hasGP(){
	    return Utils.hasGP(context);
	}

}
