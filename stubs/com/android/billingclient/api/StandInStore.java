/* Stand-in for Google Play Billing, which cannot be had here: called members only. */
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store's side: the purchases the account owns, kept in the device's preferences, and
 * whether the next billing flow is paid. Every flow ends unpaid unless a test's own call to
 * payNextPurchase came first.
 */
public final class StandInStore {

    private static final String PREFS = "billing_stand_in_store";
    private static boolean payNext = false;

    private StandInStore() {
    }

    /** For a test's own call only: the next billing flow is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    static synchronized boolean takePayment() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    static Purchase buy(Context context, ProductDetails product) {
        String token = "token-" + UUID.randomUUID();
        prefs(context).edit().putString(token, product.productType + "/" + product.getProductId() + "/0").apply();
        return new Purchase(token, false);
    }

    /** Removes a consumed purchase; false when the account does not own it. */
    static boolean consume(Context context, String token) {
        if (!prefs(context).contains(token)) return false;
        prefs(context).edit().remove(token).apply();
        return true;
    }

    static boolean acknowledge(Context context, String token) {
        String entry = prefs(context).getString(token, null);
        if (entry == null) return false;
        prefs(context).edit().putString(token, entry.substring(0, entry.length() - 1) + "1").apply();
        return true;
    }

    static List<Purchase> owned(Context context, String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            String value = (String) entry.getValue();
            if (value.startsWith(productType + "/")) purchases.add(new Purchase(entry.getKey(), value.endsWith("/1")));
        }
        return purchases;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
