package com.android.billingclient.api;

import java.util.Collections;

// Test code alone makes the store stand-in paid: an owned subscription, or a purchase that the store reports
public final class TestStore {

    public static void own(String sku) {
        BillingClient.owned.add(new Purchase(sku));
    }

    public static void purchase(BillingClient client, String sku) {
        client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(sku)));
    }

    public static void reset() {
        BillingClient.owned.clear();
    }
}
