// Stand-in for the Google Play in-app billing helper: only the members that GooglePayHelper calls.
package com.android.vending.billing.util;

import java.util.List;

public class Inventory {

    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    /**
     * Gives the held list itself; Google's copies.
     */
    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
