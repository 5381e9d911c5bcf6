/* Stand-in for Google Play Billing, which cannot be had here: called members only. */
package com.android.billingclient.api;

public class SkuDetails {

    final ProductDetails product;

    SkuDetails(ProductDetails product) {
        this.product = product;
    }
}
