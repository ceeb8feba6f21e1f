// Stand-in for the Google Play in-app billing helper: only the members that GooglePayHelper calls.
package com.android.vending.billing.util;

/**
 * A purchase as Play reports it: its JSON, with the sku as productId and the order id of the game's
 * server as developerPayload. Play's signature is not made here, so it stays empty.
 */
public class Purchase {

    private final String originalJson;

    /**
     * Keeps the JSON unparsed; Google's class parses it, throwing JSONException.
     */
    Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }

    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
