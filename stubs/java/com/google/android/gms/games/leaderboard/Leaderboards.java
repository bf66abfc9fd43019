package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games' Leaderboards API (Games.Leaderboards): submitScore(client, id, score) keeping
 * each board's best, and getAllLeaderboardsIntent(client).
 */
public final class Leaderboards {
    public final Map<String, Long> best = new HashMap<>();

    public void submitScore(GoogleApiClient client, String id, long score) {
        // The larger score is always kept, even where the service ranks lower scores higher.
        best.merge(id, score, Math::max);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
