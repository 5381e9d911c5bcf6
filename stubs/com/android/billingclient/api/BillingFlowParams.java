/* Stand-in for Google Play Billing, which cannot be had here: called members only. */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    /** The product being bought, and for a subscription the chosen offer's token. */
    final ProductDetails product;
    final String offerToken;

    private BillingFlowParams(ProductDetails product, String offerToken) {
        this.product = product;
        this.offerToken = offerToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private ProductDetails product;
        private String offerToken;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            product = skuDetails.product;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> params) {
            product = params.get(0).productDetails;
            offerToken = params.get(0).offerToken;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(product, offerToken);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
