package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's Purchase, and the owned purchases a query finds. */
public final class Purchase {
    private final String sku, purchaseToken;

    /**
     * Built from sku and token, not from the library's purchase JSON and signature.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        public PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
