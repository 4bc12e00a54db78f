// Stand-in for Play Billing's BillingFlowParams: the product to buy.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    private final String productId;

    private BillingFlowParams(String productId) {
        this.productId = productId;
    }

    String getProductId() {
        return productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String productId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            // Only the first entry's product id is kept, where Play Billing keeps the whole list.
            productId = list.get(0).productDetails.getProductId();
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            productId = skuDetails.getSku();
            return this;
        }

        /**
         * The flag is ignored here, while Play Billing passes it on to the purchase flow.
         */
        public Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
            return this;
        }

        /**
         * The id is ignored here, while Play Billing attaches it to the resulting purchase.
         */
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productId);
        }
    }

    public static final class ProductDetailsParams {

        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {

            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
