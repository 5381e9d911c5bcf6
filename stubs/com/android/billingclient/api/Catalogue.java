/* Stand-in data for Google Play Billing: the store's catalogue of this game's products (the ids of res/values/arrays.xml). */
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

final class Catalogue {

    private static final String CURRENCY = "USD";

    /**
     * A fixed catalogue with prices in micros of USD; the real Play Billing library instead gets
     * product details and local prices from Google Play for the app's configured products.
     */
    static final List<ProductDetails> PRODUCTS = Arrays.asList(
            oneTime("coins_small", 990_000L),
            oneTime("coins_large", 4_990_000L),
            oneTime("remove_ads", 2_990_000L),
            subscription("vip_weekly", offer("vip_weekly", "weekly", 1_990_000L), offer("vip_weekly", "weekly-intro", 990_000L)),
            subscription("vip_monthly", offer("vip_monthly", "monthly", 5_990_000L)),
            subscription("premium_pass", offer("premium_pass", "premium-month", 9_990_000L), offer("premium_pass", "premium-year", 59_990_000L)));

    private Catalogue() {
    }

    static ProductDetails find(String productId, String productType) {
        for (ProductDetails product : PRODUCTS) {
            if (product.getProductId().equals(productId) && product.productType.equals(productType)) return product;
        }
        return null;
    }

    private static ProductDetails oneTime(String productId, long micros) {
        return new ProductDetails(productId, BillingClient.SkuType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(new ProductDetails.PricingPhase(micros, CURRENCY)), null);
    }

    private static ProductDetails subscription(String productId, ProductDetails.SubscriptionOfferDetails... offers) {
        return new ProductDetails(productId, BillingClient.SkuType.SUBS, null, Arrays.asList(offers));
    }

    private static ProductDetails.SubscriptionOfferDetails offer(String productId, String basePlanId, long micros) {
        return new ProductDetails.SubscriptionOfferDetails(basePlanId, productId + ":" + basePlanId,
                new ProductDetails.PricingPhases(Arrays.asList(new ProductDetails.PricingPhase(micros, CURRENCY))));
    }
}
