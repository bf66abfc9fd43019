/*
 * Receives broadcasts and forwards each one to a single listener. The action and extras are not
 * checked, so the filter given at registration alone decides what arrives.
 */
package com.galravo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes Google Play's "purchases updated" broadcast on to its listener, so purchases made outside
 * the game are picked up. InAppPurchase registers it while billing is connected.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast throws if the listener passed to the constructor was null.
		listener.receivedBroadcast();
	}
}
