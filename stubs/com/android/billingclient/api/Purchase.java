// Stand-in for Play Billing's Purchase: one product bought, with its order id and token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {

    /**
     * Only PURCHASED is defined here; Play Billing also has PENDING and UNSPECIFIED_STATE.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String packageName;
    private final String productId;
    private final String orderId = "GPA." + UUID.randomUUID();
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged = false;

    Purchase(String packageName, String productId) {
        this.packageName = packageName;
        this.productId = productId;
    }

    /**
     * Every purchase here is paid at once, so none is pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "Purchase: " + orderId + " " + productId + " " + purchaseToken;
    }
}
