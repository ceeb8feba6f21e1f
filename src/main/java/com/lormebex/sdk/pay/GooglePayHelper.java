/*
 * Runs one Google Play in-app purchase end to end: it sets up the billing helper, consumes any
 * leftover purchases, asks the backend for an order id, launches the purchase flow with that id,
 * then posts the signed purchase to the backend and consumes it. Control moves through
 * asynchronous listeners: setupIAB, the setup listener, the inventory query, an optional
 * multi-consume, generateOrder, iab, the purchase listener, and finally verifyOrder alongside a
 * single consume. A constructor must fill the order query, amount, role id and web version before
 * setupIAB runs. The callback and WebView setters only take effect if called before the purchase
 * completes. The helper and broadcast receiver are static, so each setupIAB call replaces whatever
 * an earlier instance stored there.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabHelper.IabAsyncInProgressException;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ProgressAsyncTask;
import com.lormebex.sdk.bean.Payment;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class GooglePayHelper implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = "Gump payment in GooglePayHelper";
    private Activity act;
    private String amount, skuId, roleId, webVer;
    private WebView web;
    private PurchaseCallback callback;
    private String generateOrderUrlQuery;
    private ProgressDialog pDialog;
    /**
     * Static and shared by all instances; every listener reads this field at call time, so
     * replacing it or setting it to null affects callbacks that are still pending.
     */
    public static IabHelper mHelper;
    public static IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Filled from the order-generation response and read again by verifyOrder to build the result
     * page address.
     */
    private String orderId;
    /**
     * Handed to IabHelper when setupIAB creates it.
     */
    private String base64EncodedPublicKey = "";

    /**
     * Request code that launchPurchaseFlow attaches to the purchase activity.
     */
    static final int RC_REQUEST = 10001;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Logger.i(TAG, "Query inventory finished.");

            // Failed, or have we been disposed of in the meantime? If so, quit.
            if (result.isFailure() || mHelper == null) {
                payError();
                return;
            }

            Logger.i(TAG, "Query inventory was successful.");

            // With nothing left unconsumed, the dialog is closed and order generation starts
            // straight away; otherwise the leftovers are consumed first and generation waits for
            // the multi-consume listener.
            List<Purchase> purchases = inventory.getAllPurchases();
            if (purchases == null || purchases.isEmpty()) {
                pDialog.dismiss();
                Logger.i(TAG, "Initial inventory query finished; fetching Gump orderId.");
                generateOrder();
                return;
            }
            // Consume leftover purchases before starting a new order
            Logger.d(TAG, "We have something. Consuming it.");
            try {
                // Completion arrives in mConsumeMultiFinishedListener, which then dismisses the
                // dialog and generates the order.
                mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
            } catch (IabAsyncInProgressException e) {
                Logger.d(TAG, "Error consuming products. Another async operation in progress.");
                return;
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;

            // A failed purchase stops the flow here, so neither backend verification nor
            // consumption runs.
            if (result.isFailure()) {
                return;
            }
            Logger.i(TAG, "Purchase successful.");
            //upload google purchasing result and get Gump purchasing result
            Logger.i(TAG, "Uploading GP purchasing result.");
            // Verification and consumption are started independently; the signed JSON and
            // signature are read from the same Purchase object, which is kept by the background
            // task.
            verifyOrder(purchase);

            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabAsyncInProgressException e) {
                Logger.e(TAG, "Error consuming product. Another async operation in progress.");
            }
        }
    };
    //Callback for when a purchase is consumed
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            Logger.i(TAG, "Consuming result:" + result);
        }
    };
    //Consume all not consumed products
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // A failed consume is only logged; the loop never stops the flow.
            for (IabResult result : results) {
                if (!result.isSuccess()) {
                    Logger.e(TAG, "Consume failed :" + result + "," + result.getResponse());
                }
            }
            pDialog.dismiss();
            // Runs whether or not every consume succeeded.
            generateOrder();
            Logger.i(TAG, "Multi inventories consumed");
        }
    };


    /**
     * Caller supplies a ready-made query that must end so that appending the amount yields a valid
     * parameter, because generateOrder concatenates the amount directly after it.
     */
    public GooglePayHelper(final Activity act, String iabPublicKey, String amount, String skuId, String roleId, String generateOrderUrlQuery, String webVer) {
        this.act = act;
        this.skuId = skuId;
        this.amount = amount;
        this.roleId=roleId;
        this.generateOrderUrlQuery = generateOrderUrlQuery;
        this.webVer = webVer;
        base64EncodedPublicKey = iabPublicKey;

        Logger.d(TAG, "Google Play public key is " + (TextUtils.isEmpty(base64EncodedPublicKey) ? "empty" : "got"));
        Logger.d(TAG, "Google Play skuId is " + (TextUtils.isEmpty(skuId) ? "empty" : "got"));
    }

    /**
     * Builds the order query from the bundle and fixes webVer at "4"; a null bundle throws before
     * any field is set.
     */
    public GooglePayHelper(final Activity act, String iabPublicKey, final Bundle payInfo) {
        if (payInfo != null) {
            this.act = act;
            this.assembleOderUrlQuery(payInfo);
            this.skuId = payInfo.getString(Constants.Keys.GP_SKU_ID);
        } else {
            throw new RuntimeException("payInfo is Null");
        }

        base64EncodedPublicKey = iabPublicKey;

        this.webVer = "4";
    }

    /**
     * Builds a query that starts with "?" and ends with the amount key followed by "=", leaving
     * generateOrder to append the value. Only product and extra info are URL-encoded; ids and the
     * server id are inserted as they are.
     */
    public void assembleOderUrlQuery(Bundle payInfo) {

        String paramAppId = Constants.Keys.APPID + "=" + GumpSDK.appId;
        String paramAppKey = "&" + Constants.Keys.APPKEY + "=" + GumpSDK.appKey;
        String paramUid = "&" + Constants.Keys.UID + "=" + GumpSDK.uid;

        String paramServerId = payInfo.getString(Constants.Keys.SERVERID);
        String product = payInfo.getString(Constants.Keys.PRODUCT);
        String extraInfo = payInfo.getString(Constants.Keys.EXTRAINFO);
        this.roleId = payInfo.getString(Constants.Keys.ROLEID);
        // Bundle.getFloat returns 0.0f for a missing key, so the amount becomes "0.0"; a stored
        // 6.99f becomes "6.99".
        this.amount = String.valueOf(payInfo.getFloat(Constants.Keys.AMOUNT));

        String paramChannelId = "&" + Constants.Keys.CHANNELID + "=" + GumpSDK.channelId;
        paramServerId = "&" + Constants.Keys.SERVERID + "=" + paramServerId;
        product = "&" + Constants.Keys.PRODUCT + "=" + URLEncoder.encode(product);
        extraInfo = "&" + Constants.Keys.EXTRAINFO + "=" + URLEncoder.encode(extraInfo);
        String operator = Utils.getOperatorParam(act.getApplicationContext());
        this.generateOrderUrlQuery = "?" + paramAppId + paramAppKey + paramUid + paramChannelId + paramServerId + product + extraInfo
                + "&sdk_ver=4.1.5&operator=" + operator + "&" + Constants.Keys.AMOUNT + "=";
    }

    public void setFrom(WebView web) {
        this.web = web;
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs a constructor to have run first. The dialog ignores outside touches and stays up until
     * the inventory step dismisses it or payError runs.
     */
    public void setupIAB() {
        pDialog = new ProgressDialog(act);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        mHelper = new IabHelper(act, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Logger.i(TAG, "Setup finished.");
                if (!result.isSuccess() || mHelper == null) {
                    Logger.w(TAG, "Problem setting up in-app com.android.vending.billing: " + result);
                    payError();
                    return;
                }
                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(GooglePayHelper.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.com.android.vending.billing.PURCHASES_UPDATED");
                act.registerReceiver(mBroadcastReceiver, broadcastFilter);
                Logger.i(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabAsyncInProgressException e) {
                    Logger.e(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    private void generateOrder() {
        // For amount "6.99" the path is the stored query, then "6.99", then the pay type,
        // sub-gateway, role id and web version parameters.
        final String url = "/v1/order/generate.do" + generateOrderUrlQuery + amount + "&payType=Google&" + Constants.Keys.SUB_PAYGATE_ID + "=" + Payment.PAY_ID_GP + "&" + Constants.Keys.ROLEID + "=" + roleId + "&webVer=" + webVer;
        ProgressAsyncTask<Response> prt = new ProgressAsyncTask<Response>(act) {
            protected Response doInBackground(Void... v) {
                DefaultRESTClient client = DefaultRESTClient.create();
                return client.path(url).get();
            }

            @Override
            protected void onPostExecute(Response result) {
                if (result != null) {
                    Logger.i(TAG, "/v1/order/generate.do response:" + result.getDebug());
                    JSONObject root = (JSONObject) result.getEntity();
                    // The purchase flow starts only when the response code equals
                    // ApiService.CODE_OK; any other response ends the flow with nothing further
                    // shown.
                    if (root != null && root.optInt("code") == ApiService.CODE_OK) {
                        orderId = root.optJSONObject("data").optString("orderId");
                        Logger.i(TAG, "Fetching Gump orderId finished,launching GP purchase.");
                        // The backend order id is passed as the purchase's extra data, tying the
                        // Google Play purchase to that order.
                        iab(orderId, skuId);
                    }
                }
                super.onPostExecute(result);
            }
        };
        prt.executeIfNetOk();
    }

    /**
     * Synchronized on this helper instance, so two threads cannot launch purchase flows from it at
     * the same time.
     */
    protected synchronized void iab(String orderId, String skuId) {
        // Launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        try {
            mHelper.launchPurchaseFlow(act, skuId, RC_REQUEST, mPurchaseFinishedListener, orderId);
        } catch (IabAsyncInProgressException e) {
            Logger.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    private void verifyOrder(final Purchase purchase) {
        ProgressAsyncTask<Response> prt = new ProgressAsyncTask<Response>(act) {
            protected Response doInBackground(Void... v) {
                // Sends the app and channel ids together with Google Play's original purchase JSON
                // and its signature, which the backend checks.
                return DefaultRESTClient.create().path("/v1/pay/gp.do")
                        .query("appId", GumpSDK.appId).query("channelId", GumpSDK.channelId)
                        .query("purchase", purchase.getOriginalJson()).query("sig", purchase.getSignature()).post();
            }

            @Override
            protected void onPostExecute(Response result) {
                Logger.i(TAG, "/v1/pay/gp.do response:" + result.getDebug());

                // Success is reported with a null argument; any non-OK or missing response is
                // reported as error code -1.
                if (callback != null) {
                    JSONObject root = result != null ? (JSONObject) result.getEntity() : null;
                    if (root != null && root.optInt("code") == ApiService.CODE_OK) {
                        callback.onPurchaseCompleted(null);
                    } else {
                        callback.onPurchaseError(-1, "Can't verify purchase with Gump server.");
                    }
                }

                if (web != null) {
                    // Shows the server's result page for the order id obtained in generateOrder.
                    web.loadUrl(Constants.getServerUri() + "/v2/p/result.do?oid=" + orderId);
                }

                super.onPostExecute(result);
            }
        };
        prt.executeIfNetOk();
    }

    /**
     * Shared failure path for setup and inventory errors. It closes the dialog only if it is
     * showing, shows the localized "pay_error" text, and reports code -1.
     */
    private void payError() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        Toast.makeText(act, ResUtil.getString(act, "pay_error"), Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.onPurchaseError(-1, "Can't complete purchasing flow with Goolge Play.");
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Logger.i(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabAsyncInProgressException e) {
            Logger.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }
}
