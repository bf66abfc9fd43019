/*
 * Reports level wins to Firebase Analytics as "level_win" events and offers a static check for an
 * active network connection. Both win reports send level, score, fail_count and mode;
 * submitWinLevel also sends stars.
 */
package com.galravo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The network check, and the level-win reports, which go to analytics. The activity calls the reports
 * on a worker thread.
 */
public class GameHelper {
	private final FirebaseAnalytics analytics;

	public GameHelper(Activity activity) {
		analytics = FirebaseAnalytics.getInstance(activity);
	}

	/**
	 * False when the connectivity service is unavailable, when no network is active, or when the
	 * active one is not connected.
	 */
	public static boolean isHaveNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public void submitWin(Activity activity, int level, int mode, int score, int failCount) {
		Bundle bundle = new Bundle();
		bundle.putInt("level", level);
		bundle.putInt("mode", mode);
		bundle.putInt("score", score);
		bundle.putInt("fail_count", failCount);
		analytics.logEvent("level_win", bundle);
	}

	/**
	 * Uses the same event name as submitWin, so the two reports differ only in whether stars is
	 * present.
	 */
	public void submitWinLevel(Activity activity, int level, int stars, int score, int failCount, int mode) {
		Bundle bundle = new Bundle();
		bundle.putInt("level", level);
		bundle.putInt("stars", stars);
		bundle.putInt("score", score);
		bundle.putInt("fail_count", failCount);
		bundle.putInt("mode", mode);
		analytics.logEvent("level_win", bundle);
	}
}
