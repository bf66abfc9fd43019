/*
 * Runs Google Play Billing for one activity. initOnCreate connects and registers the
 * purchases-updated receiver, buyItem launches a purchase flow, and onPurchasesUpdated credits
 * what was bought before telling the buyer. receivedBroadcast queries owned items and credits them
 * the same way. Crediting reads ITEMS, adds each listed amount to its SettingsStore counter and
 * consumes everything except remove-ads. Only one buy callback is held at a time, and it is
 * cleared as soon as a result comes in.
 */
package com.galravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galravo.level.GameListener;
import com.galravo.level.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases over Google Play Billing. Prices are kept in the settings under each sku. A paid
 * item is credited to the player as the shops show it (coins and boosters, or no more ads) before the
 * buyer's callback hears of it.
 */
public class InAppPurchase implements BillingClient.PurchasesUpdatedListener {
	/**
	 * Turns ads off and is never consumed, so the player keeps owning it.
	 */
	private static final String REMOVE_ADS = "sku_remove_ads";
	/** What each item gives: settings key and amount. */
	private static final String[] ITEMS = {
			"sku_buy_coins1 Coin 50",
			"sku_buy_coins2 Coin 110",
			"sku_buy_coins3 Coin 200",
			"sku_buy_coins4 Coin 300",
			"sku_buy_coins5 Coin 500",
			"sku_combo1 Hammer 2 Boom 1 ThunderV 1 Thunder 1",
			"sku_combo2 Color 1 Boom 1 Nova 1 Coin 60",
			"sku_combo3 Color 2 Boom 2 Nova 2 Coin 100",
			"sku_combo4 Color 3 Boom 3 Nova 3 Coin 150",
			"sku_combo5 Color 5 Boom 5 Nova 5 Coin 250"};

	/**
	 * Shared instance; billingClient is null until initOnCreate, so buyItem, receivedBroadcast and
	 * getListPrice must come after it.
	 */
	private static InAppPurchase instance;
	private BillingClient billingClient;
	/**
	 * Set only after a successful setup, so onDestroy unregisters only what was registered.
	 */
	private IabBroadcastReceiver broadcastReceiver;
	/**
	 * The pending buyer's callback; a new buyItem replaces it, and it is cleared when a result
	 * arrives, so each buyer hears at most once.
	 */
	private GameListener.ConfirmCallback buyCallback;

	public static InAppPurchase getInstance() {
		if (instance == null) {
			instance = new InAppPurchase();
		}
		return instance;
	}

	/**
	 * Connects to billing. Once it is ready, the activity hears of purchases updated outside the game,
	 * and onReady runs.
	 */
	public void initOnCreate(final Activity activity, final GameListener.ActionCallback onReady) {
		// Purchase results reach onPurchasesUpdated on this instance.
		billingClient = BillingClient.newBuilder(activity).setListener(this).build();
		billingClient.startConnection(new BillingClient.BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				// After a failed setup no receiver is registered and onReady never runs.
				if (responseCode != BillingClient.BillingResponse.OK)
					return;
				// The activity must implement IabBroadcastListener, or this cast throws.
				broadcastReceiver = new IabBroadcastReceiver((IabBroadcastReceiver.IabBroadcastListener) activity);
				IntentFilter filter = new IntentFilter(IabBroadcastReceiver.ACTION);
				// From API 33 registerReceiver needs an export flag; RECEIVER_EXPORTED lets the
				// broadcast from another app reach this receiver.
				if (Build.VERSION.SDK_INT >= 33)
					activity.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
				else
					activity.registerReceiver(broadcastReceiver, filter);
				onReady.onAction();
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/** Items the player owns but was not given yet (bought outside the game) are given now. */
	public void receivedBroadcast() {
		// A synchronous query of every in-app item the player currently owns; each one listed is
		// credited through give.
		Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (owned.getResponseCode() == BillingClient.BillingResponse.OK && owned.getPurchasesList() != null) {
			for (Purchase purchase : owned.getPurchasesList())
				give(purchase);
		}
	}

	/** Billing answers through its own listener, so every result is left to the activity (true). */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	/**
	 * The receiver field is cleared after unregistering, so a second call does not unregister
	 * again.
	 */
	public void onDestroy(Activity activity) {
		if (broadcastReceiver != null) {
			activity.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (billingClient != null) {
			billingClient.endConnection();
		}
	}

	public void buyItem(Activity activity, String sku, GameListener.ConfirmCallback callback) {
		buyCallback = callback;
		// A non-OK reply means no flow started, so the callback is cleared and told cancelled at
		// once. On OK the result arrives later in onPurchasesUpdated.
		int response = billingClient.launchBillingFlow(activity,
				BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build());
		if (response != BillingClient.BillingResponse.OK && buyCallback != null) {
			buyCallback = null;
			callback.onCancelled();
		}
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		// The callback is taken and cleared before crediting. A result with no pending buy is
		// still credited, but nobody is told.
		GameListener.ConfirmCallback callback = buyCallback;
		buyCallback = null;
		// A user cancel, any error code, or OK with a null list all count as not paid.
		boolean paid = responseCode == BillingClient.BillingResponse.OK && purchases != null;
		if (paid) {
			for (Purchase purchase : purchases)
				give(purchase);
		}
		if (callback != null) {
			if (paid)
				callback.onConfirm();
			else
				callback.onCancelled();
		}
	}

	/** Asks for the items' prices, keeps each under its sku and hands them to callback if billing gave any. */
	public void getListPrice(List<String> skus, final GameListener.ItemsCallback callback) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
		billingClient.querySkuDetailsAsync(params, new BillingClient.SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
				List<String> prices = new ArrayList<String>();
				if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
					SettingsStore settings = new SettingsStore();
					for (SkuDetails details : skuDetailsList) {
						// Each price is stored under its sku, the same key the shops read it back
						// from.
						settings.putString(details.getSku(), details.getPrice());
						prices.add(details.getPrice());
					}
					settings.save();
				}
				// The shops re-read each price from the settings; with none stored they keep their fallback text.
				if (!prices.isEmpty())
					callback.onItems(prices);
			}
		});
	}

	/** Credits the item; coins and combos are consumed so they can be bought again. */
	private void give(Purchase purchase) {
		SettingsStore settings = new SettingsStore();
		if (purchase.getSku().equals(REMOVE_ADS)) {
			// Remove-ads only clears the ad flag; it has no ITEMS entry.
			settings.setDisplayAdv(false);
		}
		for (String item : ITEMS) {
			// Example: sku_combo2 splits into [sku_combo2, Color, 1, Boom, 1, Nova, 1, Coin, 60].
			// The pairs from index 1 add 1 each to Color, Boom and Nova and 60 to Coin.
			String[] parts = item.split(" ");
			if (parts[0].equals(purchase.getSku())) {
				for (int i = 1; i < parts.length; i += 2)
					settings.putInt(parts[i], settings.getInt(parts[i]) + Integer.parseInt(parts[i + 1]));
			}
		}
		settings.save();
		if (!purchase.getSku().equals(REMOVE_ADS)) {
			// The consume result is ignored; once consumed, the item can be bought again.
			billingClient.consumeAsync(purchase.getPurchaseToken(), new BillingClient.ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(int responseCode, String purchaseToken) {
				}
			});
		}
	}
}
