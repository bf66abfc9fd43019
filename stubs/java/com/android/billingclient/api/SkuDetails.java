package com.android.billingclient.api;

/** Stand-in for Google Play Billing's SkuDetails: an item and its price text. */
public final class SkuDetails {
    private final String sku, price;

    /**
     * Built from fields, not the library's JSON.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
