// Stand-in for Play Billing's ProductDetails: a one-time product. The stand-in store keeps no
// prices, so the formatted price is empty.
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails(productId);
    }

    public static final class OneTimePurchaseOfferDetails {

        private final String productId;

        OneTimePurchaseOfferDetails(String productId) {
            this.productId = productId;
        }

        public String getFormattedPrice() {
            return "";
        }

        /**
         * The offer token.
         */
        public String zza() {
            return "offer:" + productId;
        }
    }
}
