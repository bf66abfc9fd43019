package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (library 1.x, int response codes; its listener
 * interfaces are nested here). No purchase is paid: a purchase flow answers USER_CANCELED unless a
 * test's own call to answerPurchasesWith(OK) says otherwise. It knows no prices and owns nothing.
 */
public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    private static int purchaseAnswer = BillingResponse.USER_CANCELED;

    /** For tests: how the next purchase flows answer (OK: paid). */
    public static void answerPurchasesWith(int responseCode) {
        purchaseAnswer = responseCode;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers OK at once on the caller's thread; the library connects to the Play service
        // asynchronously.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        // Always an empty list, whatever items were asked for.
        responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The listener hears the answer before this returns, and the method itself returns OK
        // whatever purchaseAnswer holds.
        if (purchaseAnswer == BillingResponse.OK)
            listener.onPurchasesUpdated(BillingResponse.OK,
                    Collections.singletonList(new Purchase(params.getSku(), "token-" + params.getSku())));
        else
            listener.onPurchasesUpdated(purchaseAnswer, null);
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Always finds no purchase, even after a paid flow; consumeAsync above likewise always
        // succeeds.
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }
}
