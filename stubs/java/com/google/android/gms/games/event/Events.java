package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play Games' Events API (Games.Events): increment(client, id, amount). */
public final class Events {
    public final Map<String, Integer> counts = new HashMap<>();

    /**
     * The client is ignored, and counts stay in memory only.
     */
    public void increment(GoogleApiClient client, String id, int amount) {
        counts.merge(id, amount, Integer::sum);
    }
}
