/* Stand-in for Google Play Billing, which cannot be had here: called members only. */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    /** The product being bought. */
    final ProductDetails product;

    private BillingFlowParams(ProductDetails product) {
        this.product = product;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private ProductDetails product;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            product = skuDetails.product;
            return this;
        }

        /**
         * Dropped in this stub, whereas the real class carries it into the purchase's account
         * identifiers.
         */
        public Builder setObfuscatedAccountId(String accountId) {
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> params) {
            product = params.get(0).productDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(product);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * Ignored in this stub, so no base plan is chosen, unlike the real class.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
