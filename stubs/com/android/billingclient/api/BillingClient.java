// Stand-in for Play Billing: a store that answers unpaid. The connection sets up at once, product
// details come back for the ids asked, and a billing flow ends as a purchase that the user
// cancelled, unless a test has called payNextPurchase(). A purchase made is kept until it is
// consumed. Every answer comes at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    private static boolean payNext = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> purchases = new ArrayList<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only a test calls this: the next billing flow is paid.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This stub never calls onBillingServiceDisconnected, while the real service connection
        // can drop.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * Only PRODUCT_DETAILS is supported here, while Play Billing answers according to what the
     * installed Play Store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(FeatureType.PRODUCT_DETAILS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * This stub returns details for every id asked, while Play Billing returns only the products
     * set up for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            list.add(new ProductDetails(product.getProductId()));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            list.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payNext) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            payNext = false;
            Purchase purchase = new Purchase(context.getPackageName(), params.getProductId());
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Lists the purchases made and not consumed.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findPurchase(params.getPurchaseToken());
        purchases.remove(purchase);
        responseListener.onConsumeResponse(result(purchase), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findPurchase(params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(result(purchase));
    }

    private Purchase findPurchase(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase owned) {
        return new BillingResult(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds with no listener and without enablePendingPurchases, while Play
         * Billing's build throws IllegalArgumentException in those cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
